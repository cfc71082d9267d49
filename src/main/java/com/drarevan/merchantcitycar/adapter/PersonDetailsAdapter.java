/*
 * Lists people for a ListView; each row shows a circular avatar loaded from a URL, a name and an
 * optional plate number. getCount, getItem and getView all read the list given at construction or
 * through updateListView. A null list reports zero rows and no items. Rows are recycled through a
 * ViewHolder kept as the view's tag.
 */
package com.drarevan.merchantcitycar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.imageVolley.GifVolley;
import com.drarevan.merchantcitycar.sortlist.MyModel;
import com.drarevan.merchantcitycar.view.CircleImageView;

import java.util.List;

public class PersonDetailsAdapter extends BaseAdapter {
    private List<MyModel> data;
    private Context context;
    private LayoutInflater mInflater;
    private MyModel myModel;
    private ViewHolder holder;

    public PersonDetailsAdapter(Context context, List<MyModel> data) {
        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    public void updateListView(List<MyModel> list) {
        this.data = list;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list gives zero rows, so the view shows empty instead of asking for items.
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.addperson_list_item, null);
            holder.add_circle_image_icon = (CircleImageView) convertView.findViewById(R.id.add_circle_image_icon);
            holder.add_title = (TextView)convertView.findViewById(R.id.add_title);
            holder.add_fanlist_car = (TextView) convertView.findViewById(R.id.add_fanlist_car);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        myModel = (MyModel) getItem(position);
        // The image load is requested on every bind, so a recycled row shows the avatar of its
        // current model rather than its earlier one.
        GifVolley.with(context).getImageLoader().load(myModel.getIconurl())
                .into(holder.add_circle_image_icon);
        holder.add_title.setText(myModel.getName());
        // Both branches set the visibility because a recycled row may have been hidden for an
        // earlier model. For example, "" hides the plate row, and any other value shows it with
        // that text. getFanscarnum must not return null, or the equals call throws.
        if (myModel.getFanscarnum().equals("")){
            holder.add_fanlist_car.setVisibility(View.GONE);
        }else {
            holder.add_fanlist_car.setVisibility(View.VISIBLE);
            holder.add_fanlist_car.setText(myModel.getFanscarnum());
        }

        return convertView;
    }

    class ViewHolder {
        private CircleImageView add_circle_image_icon;
        private TextView add_title;
        private TextView add_fanlist_car; // 默认车牌号
    }
}
