/*
 * Lists the current shop's completed orders in a pull-to-refresh list, ten at a time. getData
 * reads the logged-in user from SharedPreUtil and posts the shop id with the offset and page size.
 * On success it turns each data element into an OrderInfo, appends the page to allorder, pushes
 * the whole list to HistoryListAdapter and advances start to the total loaded. onRefresh resets
 * start and allorder before fetching, while onLoadMore fetches from the current start. An empty
 * first page shows the his_order_tip image instead of rows.
 */
package com.drarevan.merchantcitycar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.adapter.HistoryListAdapter;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.OrderInfo;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已完成
 */

public class FinishFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
    private List<OrderInfo> finishorderData;
    private HistoryListAdapter historyListAdapter;
    private ImageView his_order_tip;
    private View finishLayout;
    private PullListView finishListview;
    /**
     * Offset sent as firstNum. It is set to allorder's size after each non-empty page: 10 after
     * the first page, then 14 if the second holds four orders.
     */
    private int start=0;//开始位置
    private int sendnum=10;//获取数据条数
    private OrderInfo orderInfo;
    /**
     * All orders loaded so far, and the list the adapter shows. A refresh replaces it with a new
     * list, which reaches the adapter through updateListView.
     */
    private List<OrderInfo> allorder=new ArrayList<>();
    private PullToRefreshLayout mRefreshLayout;
    private UserEntity user;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        finishLayout=inflater.inflate(R.layout.fragment_finish,container,false);
        // Must run before getData, which reads the user through SharedPreUtil.getInstance().
        SharedPreUtil.initSharedPreference(getActivity());
        getData();
        // initView creates the tip image and the adapter that the request's callback writes to, so
        // it has to have run by the time the response is handled.
        initView();
        return finishLayout;
    }
    private void initView(){
        his_order_tip=(ImageView) finishLayout.findViewById(R.id.his_order_tip);
        historyListAdapter=new HistoryListAdapter(getActivity(),allorder);
        mRefreshLayout=(PullToRefreshLayout)finishLayout.findViewById(R.id.pullToRefreshLayout2);
        mRefreshLayout.setOnRefreshListener(this);
        finishListview=(PullListView)finishLayout.findViewById(R.id.finish_list);
        finishListview.setAdapter(historyListAdapter);

    }
    private void getData(){
        // A fresh buffer for each request, so every page is added to allorder exactly once.
        finishorderData=new ArrayList<>();
        user= SharedPreUtil.getInstance().getUser();
        Map<String,Object> sendmap = new ArrayMap<>();
        sendmap.put("shopId",user.getShopId());
        sendmap.put("firstNum",start);
        sendmap.put("secondNum",sendnum);
        BaseNetwork.getInstance().postMultiData("https://www.shop-service.example/tcycScript/orderScript/finishOrder", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code==200){
                    Map<String,Object> gothermap = new ArrayMap<>();
                    gothermap = JsonManager.getInstance().toMap(strRecv);//转map
                    Object object=gothermap.get("errCode");
                    String errCode=String.valueOf(object);
                    // errCode is turned into text and compared with "0". Any other value shows the
                    // server's errMsg as a toast and leaves the list untouched.
                    if (errCode.equals("0")){
                        try {
                            JSONObject jsonObject=new JSONObject(strRecv);
                            JSONArray resultJsonArray =jsonObject.getJSONArray("data");

                            if(resultJsonArray.length()!=0&&resultJsonArray!=null){
                                his_order_tip.setVisibility(View.GONE);
                                for (int i = 0; i < resultJsonArray.length(); i++) {
                                    JSONObject resultJsonObject = resultJsonArray.getJSONObject(i);
                                    orderInfo=new OrderInfo();
                                    orderInfo.setOrderid(resultJsonObject.getString("id"));//id
                                    orderInfo.setOrdercode(resultJsonObject.getString("order_num"));//订单编号
                                    orderInfo.setOrdername(resultJsonObject.getString("project_title"));//预约项目
                                    orderInfo.setOrderperson(resultJsonObject.getString("username"));//预约人
                                    orderInfo.setOrdertime(resultJsonObject.getString("order_time"));//时间
                                    orderInfo.setFinishtime(resultJsonObject.getString("end_time"));//完成时间
                                    orderInfo.setOrderphone(resultJsonObject.getString("contact_way"));//联系方式
                                    orderInfo.setOrderprice("¥"+resultJsonObject.getString("cash"));//价格
                                    orderInfo.setOrderremark(resultJsonObject.getString("message"));//备注
                                    finishorderData.add(orderInfo);
                                }
                                // The page is appended, the adapter receives the whole list, and
                                // start moves to the new total so that load-more asks for the next
                                // slice.
                                allorder.addAll(finishorderData);
                                historyListAdapter.updateListView(allorder);
                                start=allorder.size();
                            }else{
                                //一条数据都没有
                                if (start==0){
                                    // An empty page at offset 0 means the shop has no completed
                                    // orders. The tip is shown and the adapter is given the empty
                                    // list, which also clears rows left over from before a
                                    // refresh.
                                    his_order_tip.setVisibility(View.VISIBLE);
                                    historyListAdapter.updateListView(allorder);
                                }else{
                                    // An empty page after earlier ones only means the end has been
                                    // reached, so the existing rows stay and the tip stays hidden.
                                    his_order_tip.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(getActivity(),String.valueOf(gothermap.get("errMsg")),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // After a 2 s delay this restarts from offset 0 with a new allorder, then reports the
        // refresh finished right after getData returns.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                start=0;
                allorder=new ArrayList<>();
                getData();
                mRefreshLayout.refreshFinish(true);
            }
        },2000);
    }
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fetches the next slice from the current start. Load-more is marked finished
                // right after the request is issued.
                getData();
                mRefreshLayout.loadMoreFinish(true);
            }
        },2000);
    }
}
