/*
 * Shows a shop's weekly turnover: it fetches per-week totals for the signed-in shop, builds one
 * chart page per week in a ViewPager, and lists that week's per-service order counts and amounts
 * below the chart. getdata posts the request. On a successful response it fills two index-aligned
 * lists, pchartdata with each week's figures and list with one WeekHistormFragment per week, then
 * calls initView once. initView binds the views, opens on the last page and registers
 * pageChangeListener. That listener redraws the total, the date range and the service list from
 * pchartdata at the selected position.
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

public class PriceWeekFragment extends Fragment {
    /**
     * Root view inflated in onCreateView; initView finds every child view through it.
     */
    private View priweeklayout;
    private List<ServiceProtectInfo>serData;
    private WeekHistormFragment weekHistormFragment;
    private UserEntity user;
    private SimpleDateFormat sFormat;
    private String datetime;
    /**
     * One StorePriceChart per week, filled in the same order as list, so ViewPager page n reads
     * its total, dates and rows from pchartdata.get(n).
     */
    private List<StorePriceChart>pchartdata;
    private StorePriceChart storePriceChart;
    private ServiceProtectInfo serviceProtectInfo;
    private ListView price_chart_list;
    /**
     * Service rows of the week shown on the opening page; the list adapter is built over this
     * list, and later weeks are swapped in through updateListView.
     */
    private List<ServiceProtectInfo>reserData=new ArrayList<>();
    private ProtectDetaisAdapter protectDetaisAdapter;
    private Bundle bundle;
    private String totalcash;
    private Double[]miledata;
    private String startDate;
    private String endDate;
    /**
     * Chart pages given to the ViewPager adapter, one WeekHistormFragment per week of the
     * response.
     */
    private List<Fragment> list=new ArrayList<>();
    private DriverDataFragmentAdapter adapter;
    private ViewPager viewPager;
    private ImageView chart_noprice;
    private TextView price_time;
    private TextView att_title,att_text;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        priweeklayout=inflater.inflate(R.layout.week_feagment,container,false);
        SharedPreUtil.initSharedPreference(getActivity());
        sFormat=new SimpleDateFormat("yyyy-MM-dd");
        // Today's date as yyyy-MM-dd, sent as the someDay parameter of the weekly request.
        datetime=sFormat.format(new Date());
        getdata();
        return priweeklayout;
    }

    private void getdata() {
        // The stored user must already exist, since getShopId is called on it without a check.
        user= SharedPreUtil.getInstance().getUser();
        pchartdata=new ArrayList<>();
        // Both lists are cleared before the request because the response only appends to them; a
        // repeated getdata would otherwise duplicate pages and rows.
        list.clear();
        reserData.clear();
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("shopId", user.getShopId());
        sendmap.put("someDay",datetime);
        BaseNetwork.getInstance().postMultiData("https://www.carservice.example/tcycScript/userScript/getShopTotalListByWeek", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException ie) {

            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                // Only an HTTP 200 whose errCode reads "0" is parsed; a 200 with any other errCode
                // shows the server's errMsg as a toast.
                if (Code == 200) {
                    Map<String, Object> maps = new ArrayMap<>();
                    maps = JsonManager.getInstance().toMap(strRecv);
                    try {
                        JSONObject jsonObject = new JSONObject(strRecv);
                        Object errCode = maps.get("errCode");
                        if (String.valueOf(errCode).equals("0")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Walks the data array from last element to first, so pchartdata and
                            // list are reversed: for three weeks the pages are data[2], data[1],
                            // data[0], and data[0] becomes the last page, the one initView opens
                            // on.
                            for (int i =jsonArray.length()-1; i>=0; i--) {
                                // A fresh serData per week so that each StorePriceChart keeps its
                                // own row list.
                                serData=new ArrayList<>();
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                bundle=new Bundle();
                                storePriceChart=new StorePriceChart();
                                storePriceChart.setStartDate(jsonObject1.getString("startDate"));
                                storePriceChart.setEndDate(jsonObject1.getString("endDate"));
                                storePriceChart.setTotalcash(jsonObject1.getString("totalcash"));
                                JSONArray jsonArray1=jsonObject1.getJSONArray("pro_info");
                                for (int j=0;j<jsonArray1.length();j++){
                                    JSONObject jsonObj=jsonArray1.getJSONObject(j);
                                    serviceProtectInfo=new ServiceProtectInfo();
                                    serviceProtectInfo.setProname(jsonObj.getString("ptitle"));
                                    // Count and amount are stored preformatted, the count with the
                                    // 单 suffix and the cash with a ¥ prefix, so the adapter
                                    // receives display strings.
                                    serviceProtectInfo.setProordernum(jsonObj.getString("num")+"单");
                                    serviceProtectInfo.setProprice("¥"+jsonObj.getString("cash"));
                                    serData.add(serviceProtectInfo);
                                }
                                storePriceChart.setStorepricedata(serData);
                                pchartdata.add(storePriceChart);
                                // i == 0 is the first array element, handled last; its total,
                                // dates and rows seed what initView shows before any page change.
                                if (i==0){
                                    totalcash=jsonObject1.getString("totalcash");
                                    startDate=jsonObject1.getString("startDate");
                                    endDate=jsonObject1.getString("endDate");
                                    reserData.addAll(serData);
                                }
                                //去掉外层方括号和每项的引号后解析金额
                                String[]mile=jsonObject1.getString("cashList").substring(1,jsonObject1.getString("cashList").length()-1).split(",");
                                miledata=new Double[mile.length];
                                for (int x=0;x<mile.length;x++){
                                    // For a cashList of ["12.5","30"] the split pieces still carry
                                    // their quotes; cutting one character from each end leaves
                                    // 12.5 and 30, giving {12.5, 30.0}.
                                    miledata[x]=Double.valueOf(mile[x].substring(1,mile[x].length()-1));
                                }
                                // The parsed amounts become the week's chart fragment arguments
                                // under the key sendate.
                                bundle.putSerializable("sendate",miledata);
                                weekHistormFragment=new WeekHistormFragment();
                                weekHistormFragment.setArguments(bundle);
                                list.add(weekHistormFragment);
                            }
                            // initView runs only when at least one week came back; with an empty
                            // array the views stay unbound and no page listener is set.
                            if (jsonArray.length()>0){
                                initView();
                            }
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    /**
     * Reads totalcash, startDate, endDate and reserData as set by the i == 0 week, so it must run
     * after getdata has parsed a response.
     */
    private void initView() {
        chart_noprice= (ImageView) priweeklayout.findViewById(R.id.chart_noprice);
        price_time= (TextView) priweeklayout.findViewById(R.id.price_time);
        protectDetaisAdapter=new ProtectDetaisAdapter(getActivity(),reserData);
        att_title= (TextView) priweeklayout.findViewById(R.id.att_title);
        att_title.setText("周营业额 : ");
        att_text= (TextView) priweeklayout.findViewById(R.id.att_text);
        att_text.setText("¥"+totalcash);
        String[]starttime=startDate.split("-");
        String[]endtime=endDate.split("-");
        // Label uses the month and day parts (split indices 1 and 2) of each yyyy-MM-dd string,
        // each followed by 月 and 日.
        price_time.setText(starttime[1]+"月"+starttime[2]+"日"+"-"+endtime[1]+"月"+endtime[2]+"日");
        price_chart_list= (ListView) priweeklayout.findViewById(R.id.price_chart_list);
        price_chart_list.setAdapter(protectDetaisAdapter);
        // The empty-state image appears when the opening week has no service rows.
        if (reserData.size()==0||reserData==null){
            chart_noprice.setVisibility(View.VISIBLE);
        }else {
            chart_noprice.setVisibility(View.GONE);
        }
        viewPager= (ViewPager) priweeklayout.findViewById(R.id.week_viewpage);
        // Child fragment manager, because the chart pages are nested inside this fragment.
        adapter=new DriverDataFragmentAdapter(getChildFragmentManager(),list);
        viewPager.setAdapter(adapter);
       // Opens on the last page, which holds data[0] and so matches the total, range and rows just
       // set.
       viewPager.setCurrentItem(list.size() - 1);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }
    /**
     * position indexes pchartdata, which is aligned with the pages in list, so the header and rows
     * follow the visible chart.
     */
    ViewPager.SimpleOnPageChangeListener pageChangeListener=new ViewPager.SimpleOnPageChangeListener(){
        @Override
        public void onPageSelected(int position) {
                att_text.setText("￥"+pchartdata.get(position).getTotalcash());

            String[]starttime=pchartdata.get(position).getStartDate().split("-");
            String[]endtime=pchartdata.get(position).getEndDate().split("-");
            price_time.setText(starttime[1]+"月"+starttime[2]+"日"+"-"+endtime[1]+"月"+endtime[2]+"日");
            if (pchartdata.get(position).getStorepricedata().size()==0||pchartdata.get(position).getStorepricedata()==null){
                chart_noprice.setVisibility(View.VISIBLE);
            }else {
                chart_noprice.setVisibility(View.GONE);
            }
            // The same adapter is reused; updateListView replaces its rows with the selected
            // week's items.
            protectDetaisAdapter.updateListView(pchartdata.get(position).getStorepricedata());
        }
    };
}
