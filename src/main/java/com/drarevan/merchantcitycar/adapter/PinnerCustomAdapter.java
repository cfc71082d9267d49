/*
 * Feeds a PinnedHeaderListView with dated entries grouped by month. It shows a month title above
 * the first entry of each month and drives a floating header that follows scrolling. onScroll
 * passes the first visible position to the list view's controlPinnedHeader. The two
 * PinnedHeaderAdapter methods give the header's state and text for a position; both compare an
 * entry's month with its neighbour, as needTitle does for the inline titles. A title appears at
 * every change of month between neighbouring entries, so entries of one month must be adjacent to
 * share one title.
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

public class PinnerCustomAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        PinnedHeaderListView.PinnedHeaderAdapter {
    private List<TodayAttentionInfo> mData;
    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public PinnerCustomAdapter(Context pContext, List<TodayAttentionInfo> pData) {
        super();
        mContext = pContext;
        mData = pData;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public void updateListView(List<TodayAttentionInfo> list) {
        this.mData = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view property set below is also reset in its other branch.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.today_attention_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.pinneritem_header);
            viewHolder.content = (TextView) convertView
                    .findViewById(R.id.today_attention_time);
            viewHolder.data_allprice = (TextView) convertView.findViewById(R.id.data_allprice);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TodayAttentionInfo itemEntity = (TodayAttentionInfo) getItem(position);

        viewHolder.content.setText(itemEntity.getReDate());
        viewHolder.data_allprice.setText(itemEntity.getTotalprice());

        // Only the first row gets the red circle behind its date; every other row is set back to
        // the plain circle.
        if (position == 0) {
            viewHolder.content.setBackgroundResource(R.drawable.circle_txt_red);
        } else {
            viewHolder.content.setBackgroundResource(R.drawable.circle_txt);
        }

        // For month "12" the title adds the year, so month 12 of year Y reads "12月/Y年". Any other
        // month reads just, say, "3月".
        if (needTitle(position)) {
            if (itemEntity.getRemounth().equals("12")) {
                viewHolder.title.setText(itemEntity.getRemounth() + "月/" + itemEntity.getReYear() + "年");
            } else {
                viewHolder.title.setText(itemEntity.getRemounth() + "月");
            }
            viewHolder.title.setVisibility(View.VISIBLE);
        } else {
            viewHolder.title.setVisibility(View.GONE);
        }
        return convertView;
    }


    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end returns null instead of throwing, which isMove relies on
        // for the last row. A negative position still reaches List.get.
        return (mData != null && position < getCount()) ? mData.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView can move the header; scrolling of any other list view is
        // ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * 0: header hidden, 1: header visible, 2: header pushed up
     */
    @Override
    public int getPinnedHeaderState(int position) {
        if (getCount() == 0 || position < 0) {
            return 0;
        }

        // Example with months ["3","3","4"]: position 0 has next "3", the same month, so it
        // returns 1. Position 1 has next "4", a different month, so it returns 2 and the incoming
        // month pushes the header up. Position 2 is last, getItem(3) is null, so it returns 1.
        if (isMove(position)) {
            return 2;
        }

        return 1;
    }

    /**
     * The alpha argument is not used. The header text is built like the inline title, with the
     * year added only for month 12.
     */
    @Override
    public void configurePinnedHeader(View headerView, int position, int alpaha) {
        String headerValue;
        TodayAttentionInfo itemEntity = (TodayAttentionInfo) getItem(position);
        headerValue = itemEntity.getRemounth() + "月";
        if (!TextUtils.isEmpty(headerValue)) {
            TextView headerTextView = (TextView) headerView.findViewById(R.id.pinneritem_header1);
            if (itemEntity.getRemounth().equals("12")) {
                headerTextView.setText(headerValue + "/" + itemEntity.getReYear() + "年");
            } else {
                headerTextView.setText(headerValue);
            }
        }
    }

    /**
     * 判断是否需要显示标题
     */
    private boolean needTitle(int position) {
        // Position 0 always gets a title because it has no previous entry. Example: months
        // ["5","5","4"] put titles on positions 0 and 2. Entries with no month get no title.
        if (position == 0) {
            return true;
        }
        if (position < 0) {
            return false;
        }
        TodayAttentionInfo currentEntity = (TodayAttentionInfo) getItem(position);
        TodayAttentionInfo previousEntity = (TodayAttentionInfo) getItem(position - 1);

        if (null == currentEntity || null == previousEntity) {
            return false;
        }

        String currentTitle = currentEntity.getRemounth();
        String previousTitle = previousEntity.getRemounth();

        if (null == previousTitle || null == currentTitle) {
            return false;
        }

        return !currentTitle.equals(previousTitle);
    }

    /**
     * 判断是否需要移动
     */
    private boolean isMove(int position) {
        // At the last position getItem(position + 1) returns null, so the header is never pushed
        // there.
        TodayAttentionInfo currentEntity = (TodayAttentionInfo) getItem(position);
        TodayAttentionInfo nextEntity = (TodayAttentionInfo) getItem(position + 1);

        if (null == currentEntity || null == nextEntity) {
            return false;
        }

        String currentTitle = currentEntity.getRemounth();
        String nextTitle = nextEntity.getRemounth();

        if (null == currentTitle || null == nextTitle) {
            return false;
        }

        return !currentTitle.equals(nextTitle);
    }

    private class ViewHolder {
        TextView title;
        TextView content;
        TextView data_allprice;
    }
}
