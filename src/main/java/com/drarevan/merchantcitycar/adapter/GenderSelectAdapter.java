/*
 * Lists Protectinfo options for a selection dialog, one text row per item showing getTitle.
 * getItem returns the Protectinfo itself, so a click listener can read the chosen entry.
 */
package com.drarevan.merchantcitycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.model.Protectinfo;

import java.util.List;

/**
 * 选择对话框的选项列表，每行显示一项的标题（分类、项目、天数、删除等）。
 */
public class GenderSelectAdapter extends BaseAdapter {
    private List<Protectinfo> list;
    private Context context;

    public GenderSelectAdapter(List<Protectinfo> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Protectinfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled. The text view is looked up on each call
        // because no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_select, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.dialog_select_text)).setText(getItem(position).getTitle());
        return convertView;
    }
}
