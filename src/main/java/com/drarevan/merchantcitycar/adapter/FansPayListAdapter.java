/*
 * Feeds a ListView with payment records, one row per FansPayInfo, showing the amount with a yuan
 * sign, the payer name and the pay time. The owner passes a list at construction and can swap it
 * later with updateListView, which also asks the view to redraw. getCount, getItem and getView all
 * read that same list, so it must not be null when the view asks for rows.
 */
package com.drarevan.merchantcitycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.model.FansPayInfo;

import java.util.ArrayList;
import java.util.List;

public class FansPayListAdapter extends BaseAdapter {
    private List<FansPayInfo> data;
    private Context context;
    private FansPayInfo fansPayInfo;
    private LayoutInflater mInflater;
    /**
     * Holds the holder of the row bound last; getView reassigns it on every call, so it carries
     * nothing from one row to the next.
     */
    private ViewHolder holder;

    public FansPayListAdapter(Context context, List<FansPayInfo> data) {
        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * The cast requires the passed list to be an ArrayList; any other List type throws
     * ClassCastException before the view is refreshed.
     */
    public void updateListView(List<FansPayInfo> list){
        this.data = (ArrayList<FansPayInfo>)list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder as its tag, so the three view lookups run only
        // when a row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fans_pay_record, null);
            holder.fanspayprice = (TextView) convertView.findViewById(R.id.fans_pay_price);
            holder.user_ac_name = (TextView) convertView.findViewById(R.id.user_ac_name);
            holder.user_ac_time = (TextView) convertView.findViewById(R.id.user_ac_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        fansPayInfo = (FansPayInfo) getItem(position);
        // An amount of 25 is shown as "¥25".
        holder.fanspayprice.setText("¥"+fansPayInfo.getPayprice());
        holder.user_ac_name.setText(fansPayInfo.getPayname());
        holder.user_ac_time.setText(fansPayInfo.getPaytime());

        return convertView;
    }

    class ViewHolder {
        private TextView fanspayprice;
        private TextView user_ac_name;
        private TextView user_ac_time;
    }
}
