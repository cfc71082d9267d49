/*
 * Shows a shop's comments, each row with the commenter's name, time, avatar, text, a nine-cell
 * image grid and a rating shown as stars and as text. Rows are recycled through a ViewHolder whose
 * constructor finds the views once per inflated row.
 */
package com.drarevan.merchantcitycar.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.imageVolley.GifVolley;
import com.drarevan.merchantcitycar.model.ShopCommentsModel;
import com.drarevan.merchantcitycar.view.CircleImageView;
import com.drarevan.merchantcitycar.view.NineGridTestLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户---全部评价
 * 
 */
public class ShopAllcommAdapter extends BaseAdapter {
	private Context context;
	private List<ShopCommentsModel> listdata;
	private LayoutInflater inflater;

	public ShopAllcommAdapter(Context context, List<ShopCommentsModel> listdata) {
		this.context = context;
		this.listdata = listdata;
		this.inflater = LayoutInflater.from(context);
	}

	public void updateListView(List<ShopCommentsModel> list) {
		// The list must be an ArrayList for the cast to succeed; it replaces the current reference
		// and triggers a redraw.
		this.listdata = (ArrayList<ShopCommentsModel>) list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return listdata == null ? 0 : listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata == null ? null : listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.shop_allcomm_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reads the list directly, the same item getItem would return.
		ShopCommentsModel comment = listdata.get(position);
		viewHolder.username.setText(comment.getUsername());
		viewHolder.strtime.setText(comment.getStrTime());
		// The avatar is loaded on each bind, so a recycled row gets the image of its new comment.
		GifVolley.with(context).getImageLoader().load(comment.getUserpicUrl()).into(viewHolder.user_ppic);
		viewHolder.allcoment_contect.setText(comment.getCommContents());// 内容
		viewHolder.nineGridTestLayout.setUrlList(comment.getImgurlList());
		// The rating string is parsed as a float, e.g. "4.5" shows four and a half stars and the
		// text "4.5分"; text that is not a number makes parseFloat throw.
		float ratingNum = Float.parseFloat(comment.getBarNum());
		viewHolder.ratingBarshort.setRating(ratingNum);
		// The adapter's context must be an AppCompatActivity, or this cast throws
		// ClassCastException.
		viewHolder.nineGridTestLayout.setActivity((AppCompatActivity) context);
		viewHolder.show_rating.setText(comment.getBarNum()+"分");

		return convertView;
	}

	class ViewHolder {
		TextView username, strtime, allcoment_contect, show_rating;
		RatingBar ratingBarshort;
		NineGridTestLayout nineGridTestLayout;
		CircleImageView user_ppic;
		

		/**
		 * Looks up each child view once, when the row is inflated.
		 */
		public ViewHolder(View convertView) {
			username = (TextView) convertView.findViewById(R.id.shopcomm_username);
			strtime = (TextView) convertView.findViewById(R.id.shop_time);
			nineGridTestLayout = (NineGridTestLayout) convertView.findViewById(R.id.shoapallcomm_img_nine_layout);
			allcoment_contect = (TextView) convertView.findViewById(R.id.allcoment_contect);
			ratingBarshort = (RatingBar) convertView.findViewById(R.id.rat_bar_all);
			show_rating = (TextView) convertView.findViewById(R.id.show_rating);
			user_ppic = (CircleImageView) convertView.findViewById(R.id.user_ppic);

		}
	}
}
