/*
 * Shows open orders in a ListView and lets the user cancel each one. getView binds an OrderInfo to
 * a recycled row and wires the row's cancel text to showAllModeDialog. Confirming the dialog calls
 * cancelorder, which posts the order id to the server. When the reply reports errCode 0,
 * cancelorder removes the order from the list, redraws and calls the onRefneworder callback. That
 * list is the same object passed in or set through updateListView, so the owner sees the removal
 * in its own list.
 */
package com.drarevan.merchantcitycar.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.lib.colordialog.ColorDialog;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.OrderInfo;
import com.drarevan.merchantcitycar.network.BaseNetwork;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 单个列表
 */
public class OrderListAdapter extends BaseAdapter {
    private List<OrderInfo> data;
    private Context context;
    private OrderInfo orderInfo;
    private LayoutInflater mInflater;
    /**
     * Reassigned on every getView call; it only holds the holder of the row currently being bound.
     */
    private ViewHolder holder;

    /**
     * Set through setonRefneworder; it must be set before an order is cancelled, or the
     * callback throws NullPointerException.
     */
    private onRefneworder onref;

    public OrderListAdapter(Context context, List<OrderInfo> data) {
        this.context = context;
        this.data = data;
        this.mInflater = LayoutInflater.from(context);
    }

    public void updateListView(List<OrderInfo> list) {
        this.data = list;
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

    /**
     * The time row is filled from getFinishtime, not from getOrdertime.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.order_list_item, null);
            holder.ordercode = (TextView) convertView.findViewById(R.id.order_number);
            holder.cancel_order = (TextView) convertView.findViewById(R.id.cancel_order);
            holder.ordername = (TextView) convertView.findViewById(R.id.new_ordername);
            holder.orderprice = (TextView) convertView.findViewById(R.id.new_orderprice);
            holder.orderperson = (TextView) convertView.findViewById(R.id.new_orderperson);
            holder.orderphone = (TextView) convertView.findViewById(R.id.new_orderphone);
            holder.orderremark = (TextView) convertView.findViewById(R.id.new_orderremark);
            holder.ordertime = (TextView) convertView.findViewById(R.id.new_ordertime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        orderInfo = (OrderInfo) getItem(position);
        holder.ordercode.setText(orderInfo.getOrdercode());
        holder.ordername.setText(orderInfo.getOrdername());
        holder.orderprice.setText(orderInfo.getOrderprice());
        holder.orderperson.setText(orderInfo.getOrderperson());
        holder.orderphone.setText(orderInfo.getOrderphone());
        holder.orderremark.setText(orderInfo.getOrderremark());
        holder.ordertime.setText(orderInfo.getFinishtime());

        // A new listener is set on every bind and replaces the one from the row's earlier
        // position, so a recycled row always cancels the order it now shows.
        holder.cancel_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAllModeDialog(view,position);
            }
        });

        return convertView;
    }

    /**
     * Builds a two-button dialog asking the user to confirm the cancellation. The button set
     * through setPositiveListener is labelled "cancel"; it only toasts its own label and closes
     * the dialog. The button set through setNegativeListener is labelled "confirm" and is the one
     * that starts the cancel request. The view argument is not used.
     */
    public void showAllModeDialog(View view,final int position) {
        final OrderInfo order = data.get(position);
        final ColorDialog dialog = new ColorDialog(context);
        dialog.setTitle("提示");
        dialog.setAnimationEnable(true);
        dialog.setContentText("确认取消订单吗？");
        dialog.setPositiveListener("取消", new ColorDialog.OnPositiveListener() {
            @Override
            public void onClick(ColorDialog dialog) {
                Toast.makeText(context, dialog.getPositiveText().toString(), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }).setNegativeListener("确定", new ColorDialog.OnNegativeListener() {
            @Override
            public void onClick(ColorDialog dialog) {
                cancelorder(order);
                dialog.dismiss();
            }
        }).show() ;
    }

    class ViewHolder {
        private TextView ordercode;       // 订单ID编号
        private TextView cancel_order;   // 订单取消
        private TextView ordertime;     // 预约完成时间
        private TextView orderremark;  // 备注
        private TextView orderprice; // 价格
        private TextView orderperson;  // 联系人
        private TextView orderphone; // 联系人电话
        private TextView ordername; // 订单名称
    }

    /**
     * Implemented by the owner to reload its orders after a successful cancel.
     */
    public interface onRefneworder {
        void reforder();
    }

    public void setonRefneworder(onRefneworder reforder){
        this.onref = reforder;
    }

    /**
     * The order is taken when the dialog opens, so a list that changes before the confirm or the
     * reply still cancels and removes that order.
     */
    private void cancelorder(final OrderInfo order){
        Map<String ,Object> sendmap = new ArrayMap<>();
        // The server receives the order id under the key projectId.
        sendmap.put("projectId",order.getOrderid());

        // On a network failure the row stays and the user is told.
        BaseNetwork.getInstance().postMultiData("https://www.carshop.example/appScript/userScript/cancleAppointment", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String strRecv, int Code) {

                // A reply with any status other than 200 is dropped without a message.
                if (Code == 200)
                {
                    Map<String ,Object> recvmap = new ArrayMap<>();
                    recvmap = JsonManager.getInstance().toMap(strRecv);

                    Object code = recvmap.get("errCode");

                    // String.valueOf turns a missing errCode into "null", which takes the error
                    // branch. A code parsed as the string "0" or the integer 0 both match.
                    if (String.valueOf(code).equals("0")){
                        // Removes the first element equal to order under OrderInfo's equals, then
                        // redraws before the owner's reload.
                        data.remove(order);
                        notifyDataSetChanged();

                        // The owner reloads so the count, the paging offset and the empty state
                        // follow the cancel.
                        onref.reforder();
                    }
                    else {
                        // The server's errMsg is shown as is; a missing errMsg is shown as "null".
                        Toast.makeText(context, String.valueOf(recvmap.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }
}
