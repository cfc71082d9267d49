/*
 * Supplies one TextView per TagInfo to a FlowTagLayout and tells it which tag starts selected.
 * Changing the list through updataList or isSelect calls notifyDataSetChanged. A FlowTagLayout
 * registered as observer then rebuilds all its tags and reads isSelectedPosition again.
 */
package com.drarevan.merchantcitycar.shopdetails.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.shopdetails.bean.TagInfo;
import com.drarevan.merchantcitycar.shopdetails.ui.OnInitSelectedPosition;

import java.util.List;

/**
 * 规格标签适配器，供 FlowTagLayout 使用；TagInfo 为选中的标签初始即显示为选中
 */
public class ProperyTagAdapter extends BaseAdapter implements OnInitSelectedPosition {
    private Context context;
    private List<TagInfo> mDataList;

    //list 可以为 null，数据到达后用 updataList 设置
    public ProperyTagAdapter(Context context, List<TagInfo> list) {
        this.context = context;
        this.mDataList = list;
    }

    public void updataList(List<TagInfo> list) {
        this.mDataList = list;
        notifyDataSetChanged();
    }

    //把 position 设为唯一选中的标签
    public void isSelect(int position) {
        // Needs a non-null list. A position outside the list clears every tag; for example,
        // isSelect(-1) on three tags leaves none checked.
        for (int i = 0; i < mDataList.size(); i++) {
            mDataList.get(i).setChecked(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh view on every call and ignores convertView; FlowTagLayout passes null
        // for it anyway and keeps each view it receives.
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false);
        textView.setText(mDataList.get(position).getText());
        return textView;
    }

    @Override
    public boolean isSelectedPosition(int position) {
        // FlowTagLayout reads this for each position while rebuilding. If several tags are
        // checked, the last checked one becomes the selection.
        return mDataList.get(position).isChecked();
    }
}
