/*
 * Feeds a list view with MyModel rows and shows a letter header above the first row of each
 * sort-letter group. getPositionFroAscii finds a group's first row by a linear scan. getView uses
 * it to decide which rows get headers, and callers can use it to jump to a letter. The list must
 * already be ordered so that rows with the same letter are contiguous.
 */
package com.drarevan.merchantcitycar.sortlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.imageVolley.GifVolley;
import com.drarevan.merchantcitycar.view.CircleImageView;

import java.util.List;

/**
 * 按拼音首字母分组的粉丝列表，每组第一行显示字母
 */
public class MyAdapter extends BaseAdapter {
    private List<MyModel> list;
    private Context context;

    public MyAdapter(List<MyModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Keeps the given list itself rather than a copy, then refreshes the attached view.
     */
    public void updateListView(List<MyModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 首字母为 ascii 的第一行的位置，没有返回 -1
     */
    public int getPositionFroAscii(int ascii) {
        for (int i = 0; i < getCount(); i++) {
            // Compares the first character's code with ascii, so every row needs a non-empty
            // sortLetters.
            if (list.get(i).getSortLetters().charAt(0) == ascii) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sort_list_item, parent, false);
            holder = new ViewHolder();
            holder.catalog = (TextView) convertView.findViewById(R.id.sort_catalog);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.sort_icon);
            holder.name = (TextView) convertView.findViewById(R.id.sort_name);
            holder.carnum = (TextView) convertView.findViewById(R.id.sort_carnum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyModel model = list.get(position);
        // A row gets a header only when it is the first row of its group. For letters [A, A, B],
        // rows 0 and 2 show "A" and "B", and row 1 hides its header.
        if (position == getPositionFroAscii(model.getSortLetters().charAt(0))) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(model.getSortLetters());
        } else {
            // Both branches set visibility because a recycled row view keeps the state of the row
            // it showed before.
            holder.catalog.setVisibility(View.GONE);
        }
        GifVolley.with(context).getImageLoader().load(model.getIconurl()).into(holder.icon);
        holder.name.setText(model.getName());
        // fanscarnum must not be null. An empty string hides the plate line.
        if (model.getFanscarnum().equals("")) {
            holder.carnum.setVisibility(View.GONE);
        } else {
            holder.carnum.setVisibility(View.VISIBLE);
            holder.carnum.setText(model.getFanscarnum());
        }
        return convertView;
    }

    class ViewHolder {
        TextView catalog, name, carnum;
        CircleImageView icon;
    }
}
