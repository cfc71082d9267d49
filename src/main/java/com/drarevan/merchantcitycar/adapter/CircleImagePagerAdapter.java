/*
 * Supplies one full-screen image per page from a list of image addresses. Each page is a
 * black-backed ImageView fitted to center, reused when the pager hands it back and filled through
 * GifVolley.
 */
package com.drarevan.merchantcitycar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarevan.merchantcitycar.imageVolley.GifVolley;

import java.util.List;

/**
 * 全屏查看评价图片，每页一张
 */
public class CircleImagePagerAdapter extends BaseAdapter {
    private Context context;
    private List<String> imageList;

    /**
     * @param url 点开的那张图片，已在 imageList 中，起始页由 ViewFlow.setSelection 决定
     */
    public CircleImagePagerAdapter(Context context, List<String> imageList, String url) {
        // The list is kept by reference, so the page count follows later changes to it once the
        // pager refreshes.
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is already set up, so only its image is replaced; a new view gets the
        // fit and the black background once.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(Color.BLACK);
        }
        GifVolley.with(context).getImageLoader().load(imageList.get(position)).into(imageView);
        return imageView;
    }
}
