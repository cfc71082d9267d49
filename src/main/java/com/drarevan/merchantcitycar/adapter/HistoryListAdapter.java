/*
 * Binds completed orders to a ListView, one row per OrderInfo. Each row shows the order code,
 * name, price, contact, phone, remark, order time and finish time. The owner hands in a list and
 * later replaces it with updateListView, which triggers a redraw. The count, the item lookup and
 * the row binding all read that list, so it must not be null. A new row is inflated only when the
 * list view offers none to recycle, and its text views are cached in a ViewHolder stored as the
 * row's tag.
 */
package com.drarevan.merchantcitycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.model.OrderInfo;

import java.util.List;

public class HistoryListAdapter extends BaseAdapter {
    private List<OrderInfo> data;
    private Context context;
    private OrderInfo orderInfo;
    private LayoutInflater mInflater;
    private ViewHolder holder;

    public HistoryListAdapter(Context context, List<OrderInfo> data) {
        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so changes the caller makes to
     * that list appear after the next redraw.
     */
    public void updateListView(List<OrderInfo> list) {
        this.data = list;
        notifyDataSetChanged();
    }

    /**
     * The position doubles as the row id, so ids follow positions and do not stay with an order
     * across updates.
     */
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
        // The eight view lookups run once per inflated row; recycled rows take the cached views
        // from the tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.history_list_item, null);
            holder.historyordercode = (TextView) convertView.findViewById(R.id.history_order_number);
            holder.finishtimeTv = (TextView) convertView.findViewById(R.id.finish_time_tv);
            holder.down_order_time = (TextView) convertView.findViewById(R.id.down_order_time);
            holder.history_ordername = (TextView) convertView.findViewById(R.id.history_ordername);
            holder.his_newprice = (TextView) convertView.findViewById(R.id.his_newprice);
            holder.his_pername = (TextView) convertView.findViewById(R.id.his_pername);
            holder.his_phone = (TextView) convertView.findViewById(R.id.his_phone);
            holder.his_content = (TextView) convertView.findViewById(R.id.his_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        orderInfo = (OrderInfo) getItem(position);
        holder.historyordercode.setText(orderInfo.getOrdercode());
        // Only the finish time gets a "completion time" label in front of it; every other field is
        // shown exactly as the getter returns it.
        holder.finishtimeTv.setText("完成时间 : " + orderInfo.getFinishtime());
        holder.down_order_time.setText(orderInfo.getOrdertime());
        holder.his_content.setText(orderInfo.getOrderremark());
        // The price string is shown unformatted, without a currency sign.
        holder.his_newprice.setText(orderInfo.getOrderprice());
        holder.his_pername.setText(orderInfo.getOrderperson());
        holder.his_phone.setText(orderInfo.getOrderphone());
        holder.history_ordername.setText(orderInfo.getOrdername());

        return convertView;
    }

    class ViewHolder {
        private TextView historyordercode; // 订单ID编号
        private TextView finishtimeTv;   // 完成预约时间
        private TextView down_order_time;  // 下单
        private TextView his_content;  // 备注
        private TextView his_newprice; // 价格
        private TextView his_pername;  // 联系人
        private TextView his_phone; // 联系人电话
        private TextView history_ordername; // 订单名称
    }
}
