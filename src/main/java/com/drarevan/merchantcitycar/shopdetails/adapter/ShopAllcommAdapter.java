/*
 * Binds a list of ShopCommentsModel rows to comment rows inflated from shop_allcomm_item, showing
 * the user name, avatar, time, text, a grid of pictures and a score both as stars and as text.
 * Each row's views are looked up once and kept in a ViewHolder set as the view's tag, so recycled
 * views skip findViewById. The list can be swapped with updateListView, which also redraws the
 * list.
 */
package com.drarevan.merchantcitycar.shopdetails.adapter;

import android.annotation.SuppressLint;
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
 * 
 * 店铺商品详情页-店铺评论-ShopAllcommAdapter
 *
 */
public class ShopAllcommAdapter extends BaseAdapter{
	/**
	 * May be null: getCount then reports 0 and getItem returns null, so no row is asked for.
	 */
	private List<ShopCommentsModel> listdata;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Set for each row: a row whose rating text is null shows 0.
	 */
	private float score;
	public ShopAllcommAdapter(Context context,List<ShopCommentsModel> listdata) {
		this.context=context;
		this.listdata=listdata;
		inflater=LayoutInflater.from(context);	
	}
	
	public  void updateListView(List<ShopCommentsModel> list) {  
		// The list must be an ArrayList, or this cast throws ClassCastException; the adapter keeps
		// the caller's list itself, so later changes to it show after the next
		// notifyDataSetChanged.
		listdata = (ArrayList<ShopCommentsModel>) list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return listdata==null?0:listdata.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listdata==null?null:listdata.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row position doubles as its id, so an id only matches the same comment while the
		// list order is unchanged.
		return arg0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int  position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {  
            // Inflated without a parent, so the layout params of the item's root are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.shop_allcomm_item, null);  
            holder = new ViewHolder(convertView);  
            convertView.setTag(holder);  
        } else {  
            holder = (ViewHolder) convertView.getTag();  
        } 
		final ShopCommentsModel shopCommentsModel=listdata.get(position);
		holder.username.setText(shopCommentsModel.getUsername());
		GifVolley.with(context).getImageLoader().load(shopCommentsModel.getUserpicUrl()).into(holder.user_ppic);
		holder.strtime.setText(shopCommentsModel.getStrTime());
		holder.allcoment_contect.setText(shopCommentsModel.getCommContents());
		holder.nineGridTestLayout.setUrlList(shopCommentsModel.getImgurlList());
		// Reset for every row; otherwise a recycled row with no rating text would keep the
		// previous row's score.
		score = 0;
		if (shopCommentsModel.getBarNum()!=null) {
			score = Float.parseFloat(shopCommentsModel.getBarNum());
		}
		holder.ratingBarshort.setRating(score);
		// context must be an AppCompatActivity, or this cast throws ClassCastException.
		holder.nineGridTestLayout.setActivity((AppCompatActivity) context);
		// The raw rating text is shown with the 分 suffix, e.g. "4.5" gives "4.5分".
		holder.show_rating.setText(shopCommentsModel.getBarNum()+"分");
		return convertView;  
		 
	}
	
	
	/**
	 * Holds the seven views of one row, found once when the row is inflated.
	 */
	class ViewHolder {		
		TextView username;
		TextView strtime;
		NineGridTestLayout nineGridTestLayout;
		TextView allcoment_contect;
		RatingBar ratingBarshort;

		TextView show_rating;
		CircleImageView user_ppic; 		
		public ViewHolder(View view) {
			username = (TextView) view.findViewById(R.id.shopcomm_username);
			strtime = (TextView) view.findViewById(R.id.shop_time);
			
			nineGridTestLayout =(NineGridTestLayout) view.findViewById(R.id.shoapallcomm_img_nine_layout);
			allcoment_contect = (TextView) view.findViewById(R.id.allcoment_contect);	
			ratingBarshort = (RatingBar) view.findViewById(R.id.rat_bar_all);
			
			show_rating = (TextView) view.findViewById(R.id.show_rating);
			user_ppic=(CircleImageView) view.findViewById(R.id.user_ppic);
		}
	}	
}
