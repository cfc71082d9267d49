/*
 * Backs a PinnedSectionListView with a flat list of SaleActiveInfo. Items of type 1 act as section
 * headers that the view pins; other items are services with a price. getItemViewType reads each
 * item's type, isItemViewTypePinned tells the view which type to pin, and getView styles a row as
 * a header or an item from that same type. The list comes from the constructor, setList or
 * updateListView.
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

public class PinnedSectionAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private ArrayList<SaleActiveInfo> list;
    private Context context;

    public ArrayList<SaleActiveInfo> getList() {
        return list;
    }

    /**
     * A null list is replaced with an empty one, so getCount and getItem see no rows instead of
     * failing.
     */
    public void setList(ArrayList<SaleActiveInfo> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<SaleActiveInfo>();
        }
    }

    public PinnedSectionAdapter(Context context, ArrayList<SaleActiveInfo> list) {
        setList(list);
        this.context = context;
    }

    /**
     * Unlike setList, this stores null as null, in which case getCount reports zero. The cast
     * needs an ArrayList.
     */
    public void updateListView(List<SaleActiveInfo> list){
        this.list = (ArrayList<SaleActiveInfo>) list;
        notifyDataSetChanged();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // type 1 marks a section header
        return viewType == 1;
    }

    /**
     * With two view types, every item's getType must return 0 or 1, because the list view uses the
     * type as an index into its pools of recycled rows.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public int getCount() {
        return this.list == null ? 0 : list.size();
    }

    @Override
    public SaleActiveInfo getItem(int position) {
        return this.list == null ? null : this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView == null){
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sale_activte_activity_item,null);
            vh.rl = (RelativeLayout)convertView.findViewById(R.id.pinner_section);
            vh.title = (TextView)convertView.findViewById(R.id.service_title);
            vh.newprice = (TextView)convertView.findViewById(R.id.new_price);
            vh.red_line = (TextView)convertView.findViewById(R.id.red_line);
            convertView.setTag(vh);
        }else {
            vh = (ViewHolder) convertView.getTag();
        }

        SaleActiveInfo active = getItem(position);
        vh.title.setText(active.getTitle());
        // The price is always set, even for headers, where it is then hidden.
        vh.newprice.setText("¥"+active.getNewprice());

        // A header gets black 15sp text, the section background and an opaque coloured marker
        // line, and hides its price. Any other item gets 12sp text on white, a white line and a
        // visible price.
        if (active.getType() == 1) {
            vh.title.setTextColor(Color.BLACK);
            vh.newprice.setVisibility(View.GONE);
            vh.title.setTextSize(15);
            vh.rl.setBackgroundColor(context.getResources().getColor(R.color.mycircle_middle_bg));
            vh.red_line.setBackgroundColor(Color.argb(255, 253, 78, 94));
        } else {
            vh.title.setTextSize(12);
            vh.rl.setBackgroundColor(context.getResources().getColor(R.color.white));
            vh.newprice.setVisibility(View.VISIBLE);
            vh.red_line.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView title;
        public TextView newprice;
        private TextView red_line;
        private RelativeLayout rl;
    }
}
