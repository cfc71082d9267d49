/*
 * Shows a shop's daily turnover as a list of dated rows, with pull-down reload and pull-up paging
 * into earlier days. onCreate reads the saved user and today's date, then getDayData posts shopId
 * and someDay to the day-list endpoint and replaces the list with the parsed rows. refgetDayData
 * moves datatime, the date of the last row received, back one day and appends that page to the
 * same list. Both callbacks hand the list to PinnerCustomAdapter through updateListView. Tapping a
 * row opens ProtectDetaisActivity for that date, and the stat button opens AttentionChartActivity.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.adapter.PinnerCustomAdapter;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.TodayAttentionInfo;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.merchantcitycar.view.PinnedHeaderListView;
import com.drarevan.statusbus_library.StatusBarCompat;
import com.xw.repo.refresh.PullToRefreshLayout;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * 今日营业日报表
 */
public class TodayAttentionActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    private Button statBtn;
    private ImageView back;

    private PinnedHeaderListView pinnedHeaderListView;
    /**
     * Rows given to the adapter; getDayData swaps in a new list, while refgetDayData appends to
     * the current one.
     */
    private List<TodayAttentionInfo> data;
    private TodayAttentionInfo todayAttentionInfo;
    private PinnerCustomAdapter customAdapter;

    private ImageView no_price;
    /**
     * Today's date in yyyy-MM-dd, fixed once in onCreate and reused by every pull-down reload.
     */
    private String todayData;
    private SimpleDateFormat sDateFormat;
    private UserEntity user;
    private Date strdata;
    /**
     * Paging cursor: the dateCount of the last row of the latest non-empty response, in
     * yyyy-MM-dd; it stays null until then.
     */
    private String datatime;

    private PullToRefreshLayout mRefreshLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The status bar color is applied before super.onCreate and before the content view is
        // set.
        StatusBarCompat.setStatusBarColor(TodayAttentionActivity.this, SplashActivity.DEFAULT_COLOR, 0 );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.today_attention_activity);
        // Preferences are initialised ahead of getInstance; the user read here supplies the shopId
        // for both requests.
        SharedPreUtil.initSharedPreference(this);
        user = SharedPreUtil.getInstance().getUser();
        setTitle("营业额数据");
        setLeftBack(R.mipmap.back);
        // One formatter formats today here and also parses and formats datatime in refgetDayData,
        // so both requests send the same yyyy-MM-dd form that dateCount is split on.
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        todayData = sDateFormat.format(new Date());

        // initView runs first so customAdapter and no_price exist before getDayData's callback
        // uses them.
        initView();
        getDayData();

    }

    private void initView() {
        no_price = (ImageView) findViewById(R.id.no_price);

        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.price_pullToRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        statBtn = (Button) findViewById(R.id.minecom_btn);
        statBtn.setText("统计");
        statBtn.setVisibility(View.VISIBLE);
        statBtn.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(this);
        pinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.today_attention_listview);
        // The parent is passed only for layout params; false keeps the header unattached, and it
        // is handed to the list as its pinned header.
        View HeaderView = getLayoutInflater().inflate(
                R.layout.pinner_listview_item_header, pinnedHeaderListView, false);
        pinnedHeaderListView.setPinnedHeader(HeaderView);
        // data is still null here because getDayData runs afterwards; rows reach the adapter later
        // through updateListView.
        customAdapter = new PinnerCustomAdapter(TodayAttentionActivity.this, data);
        pinnedHeaderListView.setAdapter(customAdapter);
        // The same adapter object is also registered as the list's scroll listener.
        pinnedHeaderListView.setOnScrollListener(customAdapter);

        pinnedHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                TodayAttentionInfo taa = (TodayAttentionInfo)adapter.getItem(position);
                // The row's year, month and day parts are joined back with '-', so the detail
                // screen gets the same yyyy-MM-dd text that dateCount held.
                String senddata = taa.getReYear()+"-"+taa.getRemounth()+"-"+taa.getReDate();
                Intent intent = new Intent(TodayAttentionActivity.this,ProtectDetaisActivity.class);
                intent.putExtra("time",senddata);
                startActivity(intent);
            }
        });

    }

    /**
     * Loads the page for todayData into a fresh list, so a pull-down reload drops rows paged in
     * earlier.
     */
    private void getDayData(){
        data = new ArrayList<TodayAttentionInfo>();
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("shopId", user.getShopId());
        sendmap.put("someDay",todayData);
        BaseNetwork.getInstance().postMultiData("https://api.merchant.example/shopScript/getShopMoneyDayList", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {

            }

            @Override
            public void onSuccess(String strRecv, int code) {
                if(code == 200) {
                    Map<String, Object> recvmap = new ArrayMap<>();
                    recvmap = JsonManager.getInstance().toMap(strRecv);
                    Object object = recvmap.get("errCode");

                    // Only an errCode whose text is exactly "0" counts as success; anything else
                    // shows errMsg as a short toast.
                    if (String.valueOf(object).equals("0")) {
                        JsonArray jsonArray = JsonManager.getInstance().parseToJsonArray(String.valueOf(recvmap.get("data")));
                        Map<String,Object> senddatamap = new ArrayMap<>();
                        // Null or empty data shows the no_price image and skips updateListView, so
                        // the adapter keeps whatever list it had.
                        if(jsonArray==null||jsonArray.size()==0){
                            no_price.setVisibility(View.VISIBLE);
                        }else {
                            no_price.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.size(); i++) {
                                todayAttentionInfo = new TodayAttentionInfo();
                                senddatamap = JsonManager.getInstance().toMap(String.valueOf(jsonArray.get(i)));
                                // The last row's date becomes the paging cursor for refgetDayData.
                                if(i == jsonArray.size()-1){
                                    datatime = String.valueOf(senddatamap.get("dateCount"));
                                }
                                // dateCount is expected as yyyy-MM-dd; splitting on '-' gives
                                // year, month and day in parts 0 to 2.
                                String[] senddata = String.valueOf(senddatamap.get("dateCount")).split("-");
                                todayAttentionInfo.setReYear(senddata[0]);
                                todayAttentionInfo.setRemounth(senddata[1]);
                                todayAttentionInfo.setReDate(senddata[2]);
                                // The amount is shown with a ¥ prefix, here and in refgetDayData.
                                todayAttentionInfo.setTotalprice("¥"+String.valueOf(senddatamap.get("cash_tatol")));
                                data.add(todayAttentionInfo);
                            }
                            customAdapter.updateListView(data);
                        }
                    }else {
                        Toast.makeText(TodayAttentionActivity.this,String.valueOf(recvmap.get("errMsg")),Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    /**
     * Moves datatime back one calendar day and requests that day, appending the rows to data.
     * Calendar.add handles rollover, so a cursor on the 1st of a month becomes the last day of the
     * month before.
     */
    private void refgetDayData(){
        // datatime is only set after a non-empty first page has arrived. If load-more runs
        // before that, there is no older day to ask for and nothing is sent.
        if (datatime == null) return;
        try {
            // If parsing fails, the exception is printed and the unchanged datatime is sent.
            strdata = sDateFormat.parse(datatime);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(strdata);
            calendar.add(Calendar.DATE,-1);
            strdata = calendar.getTime();
            datatime = sDateFormat.format(strdata);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("shopId", user.getShopId());
        sendmap.put("someDay",datatime);
        BaseNetwork.getInstance().postMultiData("https://api.merchant.example/shopScript/getShopMoneyDayList", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {

            }

            @Override
            public void onSuccess(String strRecv, int code) {
                if(code == 200) {
                    Map<String, Object> recvmap = new ArrayMap<>();
                    recvmap = JsonManager.getInstance().toMap(strRecv);
                    Object object = recvmap.get("errCode");

                    if (String.valueOf(object).equals("0")) {
                        JsonArray jsonArray = JsonManager.getInstance().parseToJsonArray(String.valueOf(recvmap.get("data")));
                        Map<String,Object> senddatamap = new ArrayMap<>();
                        // A missing (null) or empty array adds nothing and leaves datatime at the
                        // requested day, so the next pull-up steps one more day back.
                        for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
                            todayAttentionInfo = new TodayAttentionInfo();
                            senddatamap = JsonManager.getInstance().toMap(String.valueOf(jsonArray.get(i)));
                            // After a non-empty page the cursor moves to that page's last row, so
                            // the next pull-up asks for the day before it.
                            if(i == jsonArray.size()-1){
                                datatime = String.valueOf(senddatamap.get("dateCount"));
                            }
                            String[] senddata = String.valueOf(senddatamap.get("dateCount")).split("-");
                            todayAttentionInfo.setReYear(senddata[0]);
                            todayAttentionInfo.setRemounth(senddata[1]);
                            todayAttentionInfo.setReDate(senddata[2]);
                            todayAttentionInfo.setTotalprice("¥"+String.valueOf(senddatamap.get("cash_tatol")));
                            data.add(todayAttentionInfo);
                        }
                        // Called even for an empty page, in which case the list is unchanged.
                        customAdapter.updateListView(data);
                    }else {
                        Toast.makeText(TodayAttentionActivity.this,String.valueOf(recvmap.get("errMsg")),Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        // The back image closes the screen, and the stat button opens AttentionChartActivity.
        switch (v.getId()){
            case R.id.minecom_back_btn:
                finish();
                break;
            case R.id.minecom_btn:
                Intent intent = new Intent(TodayAttentionActivity.this,AttentionChartActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        // The reload starts after a fixed 2000 ms delay, and refreshFinish runs right after it
        // without waiting for the asynchronous response.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDayData();
                mRefreshLayout.refreshFinish(true);
            }
        }, 2000);

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // As with reload, loadMoreFinish is called straight after the request is sent, not when
        // its response arrives.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refgetDayData();

                mRefreshLayout.loadMoreFinish(true);
            }
        }, 2000);
    }
}
