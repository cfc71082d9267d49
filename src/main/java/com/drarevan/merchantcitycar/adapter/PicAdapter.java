/*
 * Shows plain text options in a selection dialog, one row per string, using the same
 * item_dialog_select layout as GenderSelectAdapter. getItem returns the string itself so a
 * listener can read the chosen option.
 */
package com.drarevan.merchantcitycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;

import java.util.List;

/**
 * 选择图片来源对话框的选项（拍照 / 相册选择）。
 */
public class PicAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;

    public PicAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled, and its text view is looked up again on
        // each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_select, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.dialog_select_text)).setText(getItem(position));
        return convertView;
    }
}
