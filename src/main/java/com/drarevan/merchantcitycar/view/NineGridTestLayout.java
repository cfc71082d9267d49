/*
 * Lays out up to nine image thumbnails in a square three-column grid. setUrlList builds one
 * ImageView per URL, loads each image through GifVolley, and gives each a click that opens
 * CircleImageViewActivity with the whole list and the tapped index. onMeasure gives every cell the
 * same size from the available width, and onLayout places the cells row by row. setActivity must
 * be called before any image is tapped.
 */
package com.drarevan.merchantcitycar.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarevan.merchantcitycar.activity.CircleImageViewActivity;
import com.drarevan.merchantcitycar.imageVolley.GifVolley;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价图片九宫格：最多 9 张，每行 3 张，点击图片全屏查看
 */
public class NineGridTestLayout extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;
    private int spacing;
    private List<String> urlList = new ArrayList<String>();
    private AppCompatActivity activity;

    public NineGridTestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four density-independent pixels converted to pixels, for example 12 px at density 3.
        spacing = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    //null 或空表示没有图片
    public void setUrlList(List<String> list) {
        urlList = new ArrayList<String>();
        if (list != null) {
            // Copies at most the first nine URLs into a new list, so later changes to the caller's
            // list do not affect the grid.
            urlList.addAll(list.subList(0, Math.min(list.size(), MAX_COUNT)));
        }
        removeAllViews();
        for (int i = 0; i < urlList.size(); i++) {
            // The click handler needs a final copy of the index. The index is sent as a string
            // extra, next to the URL list and the URL itself.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CircleImageViewActivity.class);
                    intent.putStringArrayListExtra("list", new ArrayList<String>(urlList));
                    intent.putExtra("position", String.valueOf(position));
                    intent.putExtra("url", urlList.get(position));
                    activity.startActivity(intent);
                }
            });
            addView(imageView);
            GifVolley.with(getContext()).getImageLoader().load(urlList.get(i)).into(imageView);
        }
        setVisibility(urlList.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Three cells and two gaps fill the width. With width 1080, no padding and spacing 12,
        // each cell is (1080 - 24) / 3 = 352.
        int cell = (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
        // Rounds up, so five images need two rows and a height of 2 * 352 + 12 = 716.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * spacing;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cell = child.getMeasuredWidth();
            // The column is i % 3 and the row is i / 3, so image 4 lands in row 1, column 1.
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
