/*
 * Lists ServiceProtectInfo entries, one row each with a name, an order count and a price, inflated
 * from protect_detais_listitem. Rows are recycled through a ViewHolder kept in each row's tag.
 */
package com.drarevan.merchantcitycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.model.ServiceProtectInfo;

import java.util.List;

public class ProtectDetaisAdapter extends BaseAdapter {
	private Context context;
	private List<ServiceProtectInfo> data;
	private LayoutInflater mInflater;
	/**
	 * Holds the holder of the row most recently bound; getView overwrites it on every call, so it
	 * is meaningful only within that call.
	 */
	private ViewHolder holder;
	/**
	 * Also overwritten on every getView call with the item being bound.
	 */
	private ServiceProtectInfo serviceProtectInfo;
	
	public ProtectDetaisAdapter(Context context,List<ServiceProtectInfo> data){
		this.context = context;
		this.data = data;
		this.mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * 更新列表数据
	 * @param list
	 */
	public void updateListView(List<ServiceProtectInfo> list) {
        // Swaps in the new list reference and asks the list to redraw.
        data = list;
        notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.protect_detais_listitem, null);
			holder.ser_pro_name = (TextView) convertView
					.findViewById(R.id.ser_pro_name);
			holder.order_num = (TextView) convertView
					.findViewById(R.id.order_num);
			holder.total_ordernum = (TextView) convertView
					.findViewById(R.id.total_ordernum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The list asks only for positions below getCount, so this item is non-null whenever the
		// list is.
		serviceProtectInfo = (ServiceProtectInfo) getItem(position);
		holder.ser_pro_name.setText(serviceProtectInfo.getProname());
		holder.order_num.setText(serviceProtectInfo.getProordernum());
		holder.total_ordernum.setText(serviceProtectInfo.getProprice());

		return convertView;
					

	}

	class ViewHolder {
		private TextView ser_pro_name, order_num, total_ordernum;

	}

}
