/*
 * Shows the stored user's shop takings per period: one chart page per period in a ViewPager, plus
 * the total, the date range and the per-item breakdown for the page in view. getdata posts the
 * shop id and today's date, and builds a StorePriceChart and a MounthHistogramFragment for each
 * returned period. It calls initView only when at least one period came back. initView binds the
 * views to the period at server index 0. pageChangeListener swaps the total, dates and breakdown
 * list when another page is selected, reading pchartdata at the same index as the page in list.
 */
package com.drarevan.merchantcitycar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.adapter.ProtectDetaisAdapter;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.ServiceProtectInfo;
import com.drarevan.merchantcitycar.model.StorePriceChart;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceMounthFragment extends Fragment {
    private MounthHistogramFragment mounthHistogramFragment;
    private View primounthlayout;
    /**
     * Chart pages in the same order as pchartdata, so a pager position indexes both; getdata
     * clears it first so a recreated view does not repeat pages.
     */
    private List<Fragment> list = new ArrayList<>();
    private Bundle bundle;
    private Double[] miledata;
    private DriverDataFragmentAdapter adapter;
    private SimpleDateFormat sFormat;
    private String datetime;

    /**
     * Axis labels for periods of 28, 29, 30 and 31 values (timedata1, timedata4, timedata2,
     * timedata3, in that order); each has one entry per day, with a day number at 1, 5, 10, 15,
     * 20, 25 and, for 30 and 31 days, the last day, and a dot elsewhere.
     */
    private String[] timedata1 = {"01", " ·", " ·", " ·", "05", " ·", " ·", " ·", " ·", "10", " ·", " ·", " ·", " ·", "15", " ·", " ·", " ·", " ·", "20", " ·", " ·", " ·", " ·", "25", " ·", " ·", " ·"};
    private String[] timedata4 = {"01", " ·", " ·", " ·", "05", " ·", " ·", " ·", " ·", "10", " ·", " ·", " ·", " ·", "15", " ·", " ·", " ·", " ·", "20", " ·", " ·", " ·", " ·", "25", " ·", " ·", " ·", " ·"};
    private String[] timedata2 = {"01", " ·", " ·", " ·", "05", " ·", " ·", " ·", " ·", "10", " ·", " ·", " ·", " ·", "15", " ·", " ·", " ·", " ·", "20", " ·", " ·", " ·", " ·", "25", " ·", " ·", " ·", " ·", "30"};
    private String[] timedata3 = {"01", " ·", " ·", " ·", "05", " ·", " ·", " ·", " ·", "10", " ·", " ·", " ·", " ·", "15", " ·", " ·", " ·", " ·", "20 ", " ·", " ·", " ·", " ·", "25 ", " ·", " ·", " ·", " ·", "· ", " 31"};
    private ListView price_chart_list;
    private ProtectDetaisAdapter protectDetaisAdapter;
    private List<ServiceProtectInfo> serData;
    /**
     * Breakdown items of the period at server index 0; initView only checks whether it is empty,
     * to choose the placeholder image's visibility.
     */
    private List<ServiceProtectInfo> reserData = new ArrayList<>();
    private ServiceProtectInfo serviceProtectInfo;
    private ImageView chart_monoprice;
    private List<StorePriceChart> pchartdata;
    private StorePriceChart storePriceChart;
    private TextView price_time;
    private UserEntity user;
    private String totalcash, startDate, endDate;
    private TextView att_title, att_text;
    private ViewPager viewPager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        primounthlayout = inflater.inflate(R.layout.mounth_fragment, container, false);
        sFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date in yyyy-MM-dd form is sent as someDay; it is fixed when the view is
        // created, not when data arrives.
        datetime = sFormat.format(new java.util.Date());
        getdata();
        return primounthlayout;
    }

    private void getdata() {
        user = SharedPreUtil.getInstance().getUser();
        pchartdata = new ArrayList<>();
        list.clear();
        reserData.clear();
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("shopId", user.getShopId());
        sendmap.put("someDay", datetime);
        BaseNetwork.getInstance().postMultiData("https://www.merchant-shop.example/tcycScript/userScript/getShopTotalListByMonth", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {
            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code == 200) {
                    Map<String, Object> resultsMap = new ArrayMap<>();
                    resultsMap = JsonManager.getInstance().toMap(strRecv);
                    try {
                        JSONObject jsonObject = new JSONObject(strRecv);
                        Object errCode = resultsMap.get("errCode");
                        String errcode = String.valueOf(errCode);
                        if (errcode.equals("0")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Walks the server array backwards, so pages are stored in reverse;
                            // with entries A, B, C, list and pchartdata become C, B, A, and entry
                            // A (index 0) is last.
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                                serData = new ArrayList<>();
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                bundle = new Bundle();
                                storePriceChart = new StorePriceChart();
                                storePriceChart.setStartDate(jsonObj.getString("startDate"));
                                storePriceChart.setEndDate(jsonObj.getString("endDate"));
                                storePriceChart.setTotalcash(jsonObj.getString("totalcash"));
                                JSONArray jsonArray1 = jsonObj.getJSONArray("pro_info");
                                for (int n = 0; n < jsonArray1.length(); n++) {
                                    JSONObject jsonObj1 = jsonArray1.getJSONObject(n);
                                    serviceProtectInfo = new ServiceProtectInfo();
                                    serviceProtectInfo.setProname(jsonObj1.getString("ptitle"));
                                    serviceProtectInfo.setProordernum(jsonObj1.getString("num") + "单");
                                    serviceProtectInfo.setProprice("¥" + jsonObj1.getString("cash"));
                                    serData.add(serviceProtectInfo);
                                }
                                storePriceChart.setStorepricedata(serData);
                                pchartdata.add(storePriceChart);
                                // Index 0 is visited last, so these fields and serData, which
                                // initView hands to the breakdown adapter, both describe the same
                                // period as the page that initView selects.
                                if (i == 0) {
                                    totalcash = jsonObj.getString("totalcash");
                                    startDate = jsonObj.getString("startDate");
                                    endDate = jsonObj.getString("endDate");
                                    reserData.addAll(serData);
                                }
                                // Drops the first and last characters of cashList and then of each
                                // comma-separated piece before parsing; for example, ["1.5","2"]
                                // gives the values 1.5 and 2.0.
                                String cashList = jsonObj.getString("cashList").substring(1, jsonObj.getString("cashList").length() - 1);
                                String[] strdata = cashList.split(",");
                                miledata = new Double[strdata.length];
                                for (int k = 0; k < strdata.length; k++) {
                                    miledata[k] = Double.valueOf(strdata[k].substring(1, strdata[k].length() - 1));
                                }
                                bundle.putSerializable("mounthsendate", miledata);
                                // The value count picks the matching label array; any other count
                                // leaves no labels in the bundle.
                                if (strdata.length == 28) {
                                    bundle.putSerializable("mounthsentimedate", timedata1);
                                }
                                if (strdata.length == 29) {
                                    bundle.putSerializable("mounthsentimedate", timedata4);
                                }
                                if (strdata.length == 30) {
                                    bundle.putSerializable("mounthsentimedate", timedata2);
                                }
                                if (strdata.length == 31) {
                                    bundle.putSerializable("mounthsentimedate", timedata3);
                                }
                                mounthHistogramFragment = new MounthHistogramFragment();
                                mounthHistogramFragment.setArguments(bundle);
                                list.add(mounthHistogramFragment);
                            }
                            // With no periods, initView is skipped and the layout keeps its
                            // default contents.
                            if (jsonArray.length() > 0) {
                                initView();
                            }
                        } else {
                            // errMsg is read with getString, so a missing field throws and lands
                            // in the catch below instead of showing a toast.
                            Toast.makeText(getActivity(), jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initView() {
        chart_monoprice = (ImageView) primounthlayout.findViewById(R.id.chart_monoprice);
        price_time = (TextView) primounthlayout.findViewById(R.id.price_time);
        // After the loop serData holds the index-0 period's items, which matches the page selected
        // below.
        protectDetaisAdapter = new ProtectDetaisAdapter(getActivity(), serData);
        //月营业额
        att_title = (TextView) primounthlayout.findViewById(R.id.att_title);
        att_title.setText("月营业额 : ");
        att_text = (TextView) primounthlayout.findViewById(R.id.att_text);
        att_text.setText("¥" + totalcash);
        // Splitting a yyyy-MM-dd string on "-" gives year, month and day, so index 1 is the month
        // and index 2 is the day.
        String[] starttime = startDate.split("-");
        String[] endtime = endDate.split("-");
        price_time.setText(starttime[1] + "月" + starttime[2] + "日" + "-" + endtime[1] + "月" + endtime[2] + "日");
        price_chart_list = (ListView) primounthlayout.findViewById(R.id.price_chart_list);
        price_chart_list.setAdapter(protectDetaisAdapter);
        if (reserData.size() != 0 && reserData != null) {
            chart_monoprice.setVisibility(View.GONE);
        } else {
            chart_monoprice.setVisibility(View.VISIBLE);
        }
        viewPager = (ViewPager) primounthlayout.findViewById(R.id.mounth_viewpage);
        adapter = new DriverDataFragmentAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // Opens on the last page, which holds the server's first entry.
        viewPager.setCurrentItem(list.size() - 1);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Position indexes pchartdata directly, because pchartdata was filled in the same
            // order as the pages.
            att_text.setText("¥" + pchartdata.get(position).getTotalcash());
            String[] starttime = pchartdata.get(position).getStartDate().split("-");
            String[] endtime = pchartdata.get(position).getEndDate().split("-");
            price_time.setText(starttime[1] + "月" + starttime[2] + "日" + "-" + endtime[1] + "月" + endtime[2] + "日");
            if (pchartdata.get(position).getStorepricedata().size() != 0 && pchartdata.get(position).getStorepricedata() != null) {
                chart_monoprice.setVisibility(View.GONE);
            } else {
                chart_monoprice.setVisibility(View.VISIBLE);
            }
            // The breakdown list and the placeholder image both follow the selected period's
            // items.
            protectDetaisAdapter.updateListView(pchartdata.get(position).getStorepricedata());
        }
    };
}
