/*
 * Lists completed orders fetched page by page, with pull-to-refresh and load-more. getData posts
 * the shop id with an offset (start) and a page size (sendnum). A successful reply is parsed into
 * OrderInfo items, which are appended to allorder and handed to the adapter, and start moves to
 * the new list size for the next request. Refresh resets start and allorder before fetching again,
 * while load-more just fetches from the current offset; both run after a two-second delay. An
 * empty page shows the no-orders image only when nothing has been loaded yet.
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

public class ComplishFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {
    private View complishLayout;
    private PullToRefreshLayout mRefreshLayout;
    private PullListView complishListview;
    private List<OrderInfo> complishorderData;
    private HistoryListAdapter historyListAdapter;
    private ImageView his_order_tip1;
    private UserEntity user;
    /**
     * start is the offset sent as firstNum, and sendnum is the fixed page size sent as secondNum.
     */
    private int start = 0, sendnum = 10;

    /**
     * Accumulates every loaded page; refresh replaces it with a new list.
     */
    private List<OrderInfo> allorder = new ArrayList<>();
    private OrderInfo orderInfo;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        complishLayout = inflater.inflate(R.layout.fragment_complish, container, false);
        SharedPreUtil.initSharedPreference(getActivity());
        // getData runs before initView, so the reply handler relies on his_order_tip1 and
        // historyListAdapter being set by the time the reply arrives.
        getData();
        initView();
        return complishLayout;
    }

    private void initView() {
        his_order_tip1 = (ImageView) complishLayout.findViewById(R.id.his_order_tip1);
        historyListAdapter = new HistoryListAdapter(getActivity(), allorder);
        mRefreshLayout = (PullToRefreshLayout) complishLayout.findViewById(R.id.pullToRefreshLayout1);
        mRefreshLayout.setOnRefreshListener(this);
        complishListview = (PullListView) complishLayout.findViewById(R.id.complish_list);
        complishListview.setAdapter(historyListAdapter);
    }

    private void getData() {
        // A new buffer per request, so only this reply's orders are appended to allorder.
        complishorderData = new ArrayList<OrderInfo>();
        user = SharedPreUtil.getInstance().getUser();

        Map<String, Object> sendmap = new ArrayMap<String, Object>();
        sendmap.put("shopId", user.getShopId());
        sendmap.put("firstNum", start);
        sendmap.put("secondNum", sendnum);

        BaseNetwork.getInstance().postMultiData("https://www.carshop.example/tcycScript/orderScript/oldOrder", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {

            }

            @Override
            public void onSuccess(String strRecv, int code) {
                if (code == 200) {
                    Map<String, Object> recvmap = new ArrayMap<String, Object>();
                    Map<String, Object> map = JsonManager.getInstance().toMap(strRecv);
                    Object object = map.get("errCode");
                    // errCode is compared by its text form; any other value shows errMsg as a
                    // toast.
                    if (String.valueOf(object).equals("0")) {
                        try {
                            JSONObject jsonObject = new JSONObject(strRecv);
                            JSONArray resultJsonArray = jsonObject.getJSONArray("data");
                            if (resultJsonArray.length() != 0 && resultJsonArray != null) {
                                his_order_tip1.setVisibility(View.GONE);
                                for (int i = 0; i < resultJsonArray.length(); i++) {
                                    JSONObject resultJsonObject = resultJsonArray.getJSONObject(i);
                                    orderInfo = new OrderInfo();
                                    orderInfo.setOrderid(resultJsonObject.getString("id"));
                                    orderInfo.setOrdercode(resultJsonObject.getString("order_num"));
                                    orderInfo.setOrdername(resultJsonObject.getString("project_title"));
                                    orderInfo.setOrderperson(resultJsonObject.getString("username"));
                                    orderInfo.setOrdertime(resultJsonObject.getString("order_time"));
                                    orderInfo.setFinishtime(resultJsonObject.getString("end_time"));
                                    orderInfo.setOrderphone(resultJsonObject.getString("contact_way"));
                                    // The price is shown with a ¥ prefix before the raw cash
                                    // string.
                                    orderInfo.setOrderprice("¥" + resultJsonObject.getString("cash"));
                                    orderInfo.setOrderremark(resultJsonObject.getString("message"));

                                    complishorderData.add(orderInfo);
                                }
                                allorder.addAll(complishorderData);
                                historyListAdapter.updateListView(allorder);
                                // Sets the next offset: a first load of 10 orders gives start =
                                // 10, so load-more asks from 10; a following page of 4 makes it
                                // 14.
                                start = allorder.size();
                            } else {
                                // An empty reply at offset 0 means no orders at all, so the tip
                                // image is shown and the adapter gets the empty list, which clears
                                // old rows after a refresh; past the first page it only means
                                // there are no more orders.
                                if (start == 0) {
                                    his_order_tip1.setVisibility(View.VISIBLE);
                                    historyListAdapter.updateListView(allorder);
                                } else {
                                    his_order_tip1.setVisibility(View.GONE);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(getActivity(), String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resetting start and replacing allorder makes the next reply fill the list from
                // the first page instead of appending to the old items.
                start = 0;
                allorder = new ArrayList<OrderInfo>();
                getData();
                // Called right after getData returns, so the refresh indicator does not wait for
                // the reply.
                mRefreshLayout.refreshFinish(true);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the current start, so it fetches the page after the orders already shown.
                getData();
                mRefreshLayout.loadMoreFinish(true);
            }
        }, 2000);
    }
}
