/*
 * Feeds a PinnedHeaderListView with TodayAttentionInfo rows grouped by month: each row shows a
 * date and a total price, and a month title appears on the first row of each run of equal month
 * values. The adapter also listens to the list's scroll and hands the first visible position to
 * the list's controlPinnedHeader. The two PinnedHeaderAdapter methods report, for a position,
 * whether the floating header is hidden, shown or pushed up, and what month text it carries.
 * Grouping works only when rows of the same month are adjacent, because needTitle and isMove
 * compare each row with its direct neighbours.
 */
package com.drarevan.merchantcitycar.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.model.TodayAttentionInfo;
import com.drarevan.merchantcitycar.view.PinnedHeaderListView;

import java.util.List;

/** 
 * 自定义悬浮头部的ListView适配器
 * 
 */
public class PinnerPersonAdapter extends BaseAdapter implements AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter{
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * May be null; getCount then reports 0 and getItem returns null.
	 */
	private List<TodayAttentionInfo> mData;
	
	public PinnerPersonAdapter(Context pContext,List<TodayAttentionInfo> pData) {
		mContext = pContext;
		mData = pData;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * 更新列表数据
	 * @param list
	 */
	public void updateListView(List<TodayAttentionInfo> list) {
        // Replaces the reference rather than copying, then asks the list to rebind its rows.
        mData = list;
        notifyDataSetChanged();
    }
	
	//获取视图
	public View getView(int position, View convertView, ViewGroup parent){
		
		ViewHolder viewHolder = null;
		
		// Rows are recycled: the holder is created and its views looked up once per inflated row,
		// then read back from the tag on reuse.
		if(convertView == null){
			convertView = mLayoutInflater.inflate(R.layout.driver_record_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.mtitle = (TextView) convertView.findViewById(R.id.pinnerperson_header);
			viewHolder.dcontent = (TextView) convertView.findViewById(R.id.today_person_time);
			viewHolder.data_allper = (TextView) convertView.findViewById(R.id.data_allperson);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every visible field is set again on each call, because a recycled row still shows its
		// previous item's values.
		TodayAttentionInfo itemEntity = (TodayAttentionInfo) getItem(position);
		
		viewHolder.dcontent.setText(itemEntity.getReDate());
		viewHolder.data_allper.setText(itemEntity.getTotalprice());
		
		//显示第一条的样式颜色不同
		if (position == 0) {
			viewHolder.dcontent.setBackgroundResource(R.drawable.circle_txt_red);
		}else{
			viewHolder.dcontent.setBackgroundResource(R.drawable.circle_txt);
		}
		
		
		// 如果需要头部，则显示头部并设置头部内容
        if (needTitle(position)) {
        	// Only December also shows the year, e.g. month "12" of year "2016" gives "12月/2016年",
        	// while month "3" gives "3月".
        	if (itemEntity.getRemounth().equals("12")) {
        		viewHolder.mtitle.setText(itemEntity.getRemounth()+"月" + "/" + itemEntity.getReYear() + "年");
			}else{
				viewHolder.mtitle.setText(itemEntity.getRemounth()+"月");
			}
            viewHolder.mtitle.setVisibility(View.VISIBLE);
        } else {
            // 否则，隐藏头部
            viewHolder.mtitle.setVisibility(View.GONE);
        }

		return convertView;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null, which lets needTitle and isMove probe a
		// neighbour without an index error.
		return mData != null && position < getCount() ? mData.get(position)
                : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
    // 滚动监听
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
        //当列表头置顶滚动时使我们的置顶头可见
        if(view instanceof PinnedHeaderListView) {
        	((PinnedHeaderListView)view).controlPinnedHeader(firstVisibleItem);
        }
	}

    // 状态改变，上 、下
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	
	    // 根据position得到头部的状态
        // 头部的状态分三种 不可见 可见(单独显示在最上面的头部) 被挤上去(当悬浮头部和即将显示的头部发生重叠时就是被挤状态) 
	    // 返回值：0 不可见，1 可见，2 被挤上去
	@Override
	public int getPinnedHeaderState(int position) {
        // 如果为空适配器或者没有数据 视为不可见
        if(getCount() == 0||position < 0) return 0;  
        int section = position;
        // State 2 (pushed up) when the next row starts a new month, otherwise 1; e.g. months 3, 3,
        // 2 give 1 at position 0 and 2 at position 1.
        if (isMove(section)) {
            return 2;  
        } else {
            return 1;
        }
	}

	
		// 设置悬浮头部的文字
	@Override
	public void configurePinnedHeader(View headerView, int position,int alpaha) {
		// Builds the same month text as the row headers in getView, writing it into the floating
		// header view.
		TodayAttentionInfo itemEntity = (TodayAttentionInfo) getItem(position);
		String title = itemEntity.getRemounth()+"月";
        if (!TextUtils.isEmpty(title)) {
            TextView tv_header = (TextView) headerView.findViewById(R.id.pinneritem_header1);
            if (itemEntity.getRemounth().equals("12")) {
           	 	tv_header.setText(title+"/"+itemEntity.getReYear() + "年");
			}else{
				tv_header.setText(title);
			}
        }
	}


	/** 
     * 判断是否是头部，通过头部的名字 position>0才能判断,先判断此时的头部和上个头部是否一样,
     * 如果不一样则为headerview,否则就不是headerview 
     *  
     * @param position 
     * @return true 说明和上个item的headerView不一样,需要显示headerview  
     */    
	 private boolean needTitle(int position) {
	        // 第一条总是显示头部
	        if (position == 0)  
	            return true;  
	        // 头部名字不为空 并且和前一个不一样 则是头  
	        if (position < 0) {
	            return false;
	        }else {
	        	 // Position 0 has returned already, so position - 1 is at least 0 here.
	        	 TodayAttentionInfo currentItem = (TodayAttentionInfo) getItem(position);
	             TodayAttentionInfo preItem = (TodayAttentionInfo) getItem(position - 1);
	             // 当前或着前一个为空
	             if (currentItem == null || preItem == null) {
	                 return false;
	             }
	             String currentTitle = currentItem.getRemounth();
	             String preTitle = preItem.getRemounth();
	             // 任意的名字为空
	             if (preTitle == null || currentTitle == null) {
	                 return false;
	             }
	             // 判断前后头部的名字一样不需要头部
	             if (currentTitle.equals(preTitle))
	                 return false;
	       }
	       // Reached when both months are present and differ, e.g. months 3, 3, 2 show a title at
	       // positions 0 and 2 only.
	       return true;
	    }
	    
	    
	/** 
	 * 判断当前item和下一个item的头部是否不同
	 * @param position 
	 * @return true 和下一个item的头部不一样，说明悬浮头部即将被挤上去
	 */    
	private boolean isMove(int position)  
	    {  
	        // For the last row the next item is null, so isMove returns false and the header stays
	        // in state 1.
	        TodayAttentionInfo currentItem = (TodayAttentionInfo) getItem(position);  
	        TodayAttentionInfo nextItem = (TodayAttentionInfo) getItem(position + 1);
	        if(currentItem==null||nextItem==null){
	        	return false;
	        }  
	        String currentTitle = currentItem.getRemounth();  
	        String nextTitle = nextItem.getRemounth();  
	        if (currentTitle==null||nextTitle==null)
	            return false;  
	        // Months are compared as strings, so "03" and "3" count as different months.
	        return !currentTitle.equals(nextTitle);  
	    }
	
	/**
	 * Caches the title, date and total views of one row.
	 */
	private class ViewHolder {
        TextView mtitle,dcontent,data_allper;
    }
}
