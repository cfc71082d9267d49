/*
 * Backs a grid of brand entries from a list of DZBean, one cell per bean showing its name and an
 * image loaded through GifVolley from getImageurl. setlist swaps the whole list and removeall
 * empties the current one; each is followed by notifyDataSetChanged so the grid redraws.
 */
package com.drarevan.merchantcitycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.imageVolley.GifVolley;
import com.drarevan.merchantcitycar.model.DZBean;

import java.util.List;

/**
 * 品牌采购宫格：每格显示品牌图片和名称。
 */
public class DZGrideAdapter extends BaseAdapter {
    private List<DZBean> list;
    private Context context;

    public DZGrideAdapter(List<DZBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Replaces the list reference instead of copying it, so later changes made by the caller show
     * up after the next refresh.
     */
    public void setlist(List<DZBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void removeall() {
        // clear() empties the list that was passed in, which also empties it for any caller
        // holding the same list.
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DZBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder pattern: the child views are looked up once per inflated cell and stored as its
        // tag, so recycled cells skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dz_grid, parent, false);
            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.dz_item_logo);
            holder.name = (TextView) convertView.findViewById(R.id.dz_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DZBean bean = getItem(position);
        holder.name.setText(bean.getName());
        GifVolley.with(context).getImageLoader().load(bean.getImageurl()).into(holder.logo);
        return convertView;
    }

    class ViewHolder {
        ImageView logo;
        TextView name;
    }
}
