/*
 * Shows a shop's daily count list in a pinned-header list, starting from today and paging
 * backwards one day at a time. getDayData posts the shop id and a day, turns each returned entry
 * into a TodayAttentionInfo and hands the list to the adapter; the date of the last entry is kept
 * in datatime. refgetDayData steps that date back one day, asks again and appends the result to
 * the same list. Pull-down reloads from today and pull-up loads older entries, each after a
 * two-second delay; tapping an entry opens its detail screen with that entry's date.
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
import com.drarevan.merchantcitycar.adapter.PinnerPersonAdapter;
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

public class NewAddpernumActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private PinnedHeaderListView pinnedHeaderListView;
    /**
     * Shared list of displayed entries: getDayData replaces it with a new one, refgetDayData
     * appends to it, and each update passes it to the adapter.
     */
    private List<TodayAttentionInfo> data;
    private PinnerPersonAdapter pinnerPersonAdapter;
    private TodayAttentionInfo newAddPerNum;
    private UserEntity user;
    private SimpleDateFormat sDateFormat;
    private String todayData;
    /**
     * Paging cursor in yyyy-MM-dd form, moved back one day before each load-more request.
     */
    private String datatime;
    private Date strdata;
    private PullToRefreshLayout mRefreshLayout;
    private Button pernumchartbtn;
    private ImageView back,no_person;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_pernum_activity);
        SharedPreUtil.initSharedPreference(this);
        // initSharedPreference is called before getInstance, and user must be set here because
        // both requests read its shop id.
        user = SharedPreUtil.getInstance().getUser();
        setLeftBack(R.mipmap.back);
        setTitle("新增关注数据");
        sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        todayData = sDateFormat.format(new Date());
        // Runs before initView because data is created inside getDayData and that same list is
        // then given to the adapter; the response handler also uses no_person and
        // pinnerPersonAdapter, which initView assigns.
        getDayData();
        initView();
    }

    private void initView() {
        no_person = (ImageView) findViewById(R.id.no_person);
        mRefreshLayout = (PullToRefreshLayout) findViewById(R.id.addnum_pullToRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        pinnedHeaderListView = (PinnedHeaderListView) findViewById(R.id.add_num_ph);
        View HeaderView =getLayoutInflater().inflate(R.layout.pinner_listview_item_header, pinnedHeaderListView, false);
        pinnedHeaderListView.setPinnedHeader(HeaderView);
        pinnerPersonAdapter = new PinnerPersonAdapter(this,data);
        pinnedHeaderListView.setAdapter(pinnerPersonAdapter);
        pinnedHeaderListView.setOnScrollListener(pinnerPersonAdapter);
        pinnedHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Adapter adapter = parent.getAdapter();
                TodayAttentionInfo taa = (TodayAttentionInfo) adapter.getItem(position);
                // Rebuilds the date from its three parts, so the extra has the same year-month-day
                // shape as the dateCount it came from, with each part as the server sent it.
                String senddata =  taa.getReYear()+"-"+taa.getRemounth()+"-"+taa.getReDate();
                Intent intent =  new Intent(NewAddpernumActivity.this,PersonDetailsActivity.class);
                intent.putExtra("time",senddata);
                startActivity(intent);
            }
        });
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pernumchartbtn = (Button) findViewById(R.id.minecom_btn);
        pernumchartbtn.setVisibility(View.VISIBLE);
        pernumchartbtn.setText("统计");
        pernumchartbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewAddpernumActivity.this,TodayAttentionChartActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getDayData(){
        // A new list is made on every call, so a refresh drops the entries earlier load-mores
        // appended instead of adding to them.
        data = new ArrayList<TodayAttentionInfo>();
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("shopId",user.getShopId());
        sendmap.put("someDay",todayData);
        BaseNetwork.getInstance().postMultiData("https://merchant.example/tcycScript/shopScript/getShopFansCountList", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code == 200) {
                    Map<String, Object> map = new ArrayMap<String, Object>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object object = map.get("errCode");
                    // errCode is compared as text, so any value whose string form is "0" counts as
                    // success; anything else shows errMsg in a toast.
                    if(String.valueOf(object).equals("0")){
                        JsonArray jsonArray = JsonManager.getInstance().parseToJsonArray(String.valueOf(map.get("data")));
                        Map<String, Object> dataarraymap = new ArrayMap<String, Object>();
                        if(jsonArray != null && jsonArray.size()!= 0){
                            no_person.setVisibility(View.GONE);
                            for (int i = 0;i<jsonArray.size();i++){
                                newAddPerNum = new TodayAttentionInfo();
                                dataarraymap = JsonManager.getInstance().toMap(String.valueOf(jsonArray.get(i)));
                                // Entries are read in order and the last one's dateCount becomes
                                // the cursor, so load-more continues one day before that entry.
                                if(i == jsonArray.size()-1){
                                    datatime = String.valueOf(dataarraymap.get("dateCount"));
                                }
                                // dateCount is split on dashes into year, month and day; a value
                                // with fewer than three parts throws
                                // ArrayIndexOutOfBoundsException here.
                                String[] time = String.valueOf(dataarraymap.get("dateCount")).split("-");
                                newAddPerNum.setReYear(time[0]);
                                newAddPerNum.setRemounth(time[1]);
                                newAddPerNum.setReDate(time[2]);
                                // The count field is stored through setTotalprice, and
                                // String.valueOf turns a missing count into the text "null".
                                newAddPerNum.setTotalprice(String.valueOf(dataarraymap.get("count")));
                                data.add(newAddPerNum);
                            }
                            pinnerPersonAdapter.updateListView(data);
                        }else {
                            // The empty-state image is shown only when today's request returns no
                            // entries; load-more never changes it.
                            no_person.setVisibility(View.VISIBLE);
                        }
                    }else {
                        Toast.makeText(NewAddpernumActivity.this,String.valueOf(map.get("errMsg")),Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    //加载更多：从最后一条的前一天开始取数据
    private void refgetDayData() {
        // datatime stays null until the first request returns a non-empty list; until then there is
        // no older day to ask for.
        if (datatime == null) return;
        try {
            strdata = sDateFormat.parse(datatime);
            Calendar c = new GregorianCalendar();
            c.setTime(strdata);
            // Worked case: if the cursor day is D, this request asks for D minus one day; Calendar
            // handles month and year boundaries, so stepping back from the first of a month gives
            // the last day of the previous month.
            c.add(Calendar.DAY_OF_MONTH,-1);
            strdata = c.getTime();
            // The decremented day is stored before the request, so when the response is empty the
            // next load-more goes one further day back; when it has entries, the cursor moves to
            // the last of them.
            datatime = sDateFormat.format(strdata);
        } catch (ParseException e) {
            // If datatime cannot be parsed the cursor is left as it was and the request below
            // still uses it.
            e.printStackTrace();
        }
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("shopId",user.getShopId());
        sendmap.put("someDay",datatime);
        BaseNetwork.getInstance().postMultiData("https://merchant.example/tcycScript/shopScript/getShopFansCountList", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code == 200) {
                    Map<String, Object> map = new ArrayMap<String, Object>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    if(String.valueOf(map.get("errCode")).equals("0")){
                        JsonArray jsonArray = JsonManager.getInstance().parseToJsonArray(String.valueOf(map.get("data")));
                        Map<String, Object> dataarraymap = new ArrayMap<String, Object>();
                        if(jsonArray != null && jsonArray.size()!= 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                newAddPerNum = new TodayAttentionInfo();
                                dataarraymap = JsonManager.getInstance().toMap(String.valueOf(jsonArray.get(i)));
                                if (i == jsonArray.size() - 1) {
                                    datatime = String.valueOf(dataarraymap.get("dateCount"));
                                }
                                String[] time = String.valueOf(dataarraymap.get("dateCount")).split("-");
                                newAddPerNum.setReYear(time[0]);
                                newAddPerNum.setRemounth(time[1]);
                                newAddPerNum.setReDate(time[2]);
                                newAddPerNum.setTotalprice(String.valueOf(dataarraymap.get("count")));
                                // New entries are appended after those already shown, then the
                                // whole list is given to the adapter again.
                                data.add(newAddPerNum);
                            }
                            pinnerPersonAdapter.updateListView(data);
                        }
                    }else {
                        Toast.makeText(NewAddpernumActivity.this,String.valueOf(map.get("errMsg")),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDayData();
                // 千万别忘了告诉控件刷新完毕了哦！
                mRefreshLayout.refreshFinish(true);
            }
        }, 2000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        //加载操作
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refgetDayData();
                // 千万别忘了告诉控件加载完毕了哦！
                mRefreshLayout.loadMoreFinish(true);
            }
        }, 2000);
    }
}
