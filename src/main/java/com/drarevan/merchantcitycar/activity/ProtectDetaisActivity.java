/*
 * Shows a paged, pull-to-refresh list of per-service totals for one shop on one day, where each
 * row carries a service name, an amount and an order count. The day comes from the "time" intent
 * extra and is used as the title and as the someDay filter. getData posts the shop id, day and
 * paging window, turns the reply into ServiceProtectInfo rows, appends them to allorder and sets
 * the next offset to its size. onRefresh resets the offset and list first, and onLoadMore fetches
 * from the current offset.
 */
package com.drarevan.merchantcitycar.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.adapter.ProtectDetaisAdapter;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.ServiceProtectInfo;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.statusbus_library.StatusBarCompat;
import com.xw.repo.refresh.PullListView;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtectDetaisActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

    private ImageView back;
    /**
     * Offset sent as firstNum. It is 0 initially and after a refresh, otherwise the size of
     * allorder.
     */
    private int start = 0;
    private String finddata;
    private UserEntity user;
    /**
     * Fixed value sent as secondNum with every request.
     */
    private int sendnum = 20;
    private ProtectDetaisAdapter protectDetaisAdapter;
    private ServiceProtectInfo serviceProtectInfo;
    private PullListView protect_detais_list;
    /**
     * Rows parsed from the latest reply; the list is recreated at the start of each getData.
     */
    private List<ServiceProtectInfo> serData;
    private PullToRefreshLayout mRefreshLayout;
    /**
     * All rows since the last refresh, passed to the adapter on each successful reply.
     */
    private List<ServiceProtectInfo> allorder = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protect_details_activity);
        // Set up before getData reads the saved user through SharedPreUtil.
        SharedPreUtil.initSharedPreference(this);
        finddata = getIntent().getStringExtra("time");
        setTitle(finddata);
        setLeftBack(R.mipmap.back);
        initView();
        getData();

    }

    private void initView() {
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.details_pullToRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        protectDetaisAdapter = new ProtectDetaisAdapter(this, serData);
        protect_detais_list = (PullListView) findViewById(R.id.protect_detais_list);
        protect_detais_list.setAdapter(protectDetaisAdapter);
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Fetches one page starting at start. Example: the first call sends firstNum 0; 12 rows back
     * make allorder 12 long and start 12, so the next load-more sends firstNum 12.
     */
    private void getData() {
        user = SharedPreUtil.getInstance().getUser();
        serData = new ArrayList<>();
        Map<String, Object> sendmap = new ArrayMap<String, Object>();
        sendmap.put("shopId", user.getShopId());
        sendmap.put("someDay", finddata);
        sendmap.put("firstNum", start);
        sendmap.put("secondNum", sendnum);
        BaseNetwork.getInstance().postMultiData("https://www.merchant-portal.example/tcycScript/shopScript/getShopServiceDayList", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
                Toast.makeText(ProtectDetaisActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                // Non-200 replies are ignored with no toast.
                if (Code == 200) {
                    Map<String, Object> map = new ArrayMap<>();
                    JsonManager jsonManager = JsonManager.getInstance();
                    map = jsonManager.toMap(strRecv);
                    Object object = map.get("errCode");

                    // A missing errCode becomes "null" here and leads to the errMsg toast.
                    if (String.valueOf(object).equals("0")) {
                        try {
                            JSONObject jsonObject = new JSONObject(strRecv);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // A missing key makes getString throw, and the catch then skips the
                            // addAll. No row of this reply is shown and start does not move.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                serviceProtectInfo = new ServiceProtectInfo();
                                JSONObject resultobject = jsonArray.getJSONObject(i);
                                // Display strings are built here: a cash_total of 35 becomes "¥35"
                                // and a count_total of 3 becomes "3单".
                                serviceProtectInfo.setProprice("¥" + resultobject.getString("cash_total"));
                                serviceProtectInfo.setProname(resultobject.getString("serviceName"));
                                serviceProtectInfo.setProordernum(resultobject.getString("count_total") + "单");
                                serData.add(serviceProtectInfo);
                            }
                            allorder.addAll(serData);
                            protectDetaisAdapter.updateListView(allorder);
                            // An empty data array leaves start unchanged, so a later load-more
                            // repeats the same offset.
                            start = allorder.size();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(ProtectDetaisActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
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
                // Both are reset so the next reply fills a fresh list rather than being appended
                // to the old rows.
                start = 0;
                allorder = new ArrayList<>();
                getData();
                // Runs once the request is issued, without waiting for its reply.
                mRefreshLayout.refreshFinish(true);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the current start, so the reply is appended after the rows already shown.
                getData();
                mRefreshLayout.loadMoreFinish(true);
            }
        }, 2000);

    }
}
