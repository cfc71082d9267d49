/*
 * Lists SaleActiveInfo entries whose type picks the row's role: type 1 rows are section headers
 * that PinnedSectionListView may pin, other rows are priced service entries. Both roles use one
 * layout, restyled in getView, while the two view types keep recycled header rows and service rows
 * apart.
 */
package com.drarevan.merchantcitycar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.model.SaleActiveInfo;
import com.drarevan.merchantcitycar.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class ServicePinnerSectionAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	private ArrayList<SaleActiveInfo> list;
	private Context context;
	
	
	public ArrayList<SaleActiveInfo> getList() {
		return list;
	}

	public void setList(ArrayList<SaleActiveInfo> list) {
		// A null argument becomes an empty list, so getCount and getItem always have a list after
		// construction.
		if (list != null) {
			this.list = list;
		}else {
			this.list = new ArrayList<SaleActiveInfo>();
		}
		
		
	}

	public ServicePinnerSectionAdapter(Context context,ArrayList<SaleActiveInfo> list){
		setList(list);
		this.context = context;
	}
	
	/**
	 * 更新列表数据
	 * @param list
	 */
	public void updateListView(List<SaleActiveInfo> list) {
        // Stores the list as given; the argument must be an ArrayList for the cast to succeed.
        this.list = (ArrayList<SaleActiveInfo>)list;
        notifyDataSetChanged();
    }
	
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Type 1 marks a section header that the list may pin at its top.
		return viewType == 1;
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView requires every value from getItemViewType to lie from 0 to this count minus 1,
		// so item types must be 0 or 1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The item's own type is used directly as the view type.
		return getItem(position).getType();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SaleActiveInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.service_manager_listitem, null);
			vh.title = (TextView) convertView.findViewById(R.id.service_title1);
			vh.oldprice = (TextView) convertView.findViewById(R.id.old_price1);
			// Set once per inflated row; the title size is instead set on each bind, since it
			// differs by type.
			vh.oldprice.setTextSize(12);
			vh.project_line = (RelativeLayout) convertView.findViewById(R.id.project_line);
			vh.red_line = (TextView) convertView.findViewById(R.id.red_line1);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		SaleActiveInfo activeInfo = getItem(position);
		vh.title.setText(activeInfo.getTitle());
		vh.oldprice.setText("¥" + activeInfo.getOldprice());
		
		// Header rows get a black 15 sp title, a tinted background, no old price and a red bar;
		// other rows a 12 sp title on white with the old price shown.
		if (activeInfo.getType() == 1) {
			vh.title.setTextColor(Color.BLACK);
			vh.title.setTextSize(15);
			vh.project_line.setBackgroundColor(context.getResources().getColor(R.color.mycircle_middle_bg));
			vh.oldprice.setVisibility(View.GONE);
			// Opaque red with RGB 253, 78, 94.
			vh.red_line.setBackgroundColor(Color.argb(255, 253, 78, 94));
		}else {
			vh.title.setTextSize(12);
			vh.project_line.setBackgroundColor(context.getResources().getColor(R.color.white));
			vh.oldprice.setVisibility(View.VISIBLE);
			vh.red_line.setBackgroundColor(Color.WHITE);
		}
		
		return convertView;
	}

	class ViewHolder {
		public RelativeLayout project_line;
		public TextView title,oldprice;
		private TextView red_line;
	}
	
}
