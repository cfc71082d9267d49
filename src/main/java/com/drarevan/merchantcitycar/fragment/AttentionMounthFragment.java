/*
 * Shows one shop's monthly statistics as swipeable bar-chart pages. onCreateView inflates the
 * layout, prepares shared preferences and today's date, and then getdata posts the shop id and
 * date to the server. On a 200 reply with errCode 0, each element of the returned data array
 * becomes an AddNerPerson in newpdata and a MounthHistogramFragment in list. Both are added in the
 * same iteration, so the two lists stay index-aligned. initView then fills the summary TextViews,
 * builds the ViewPager and opens it on the page for the array's first element; the page listener
 * refreshes the same views from newpdata on each swipe.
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
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.AddNerPerson;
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

public class AttentionMounthFragment extends Fragment{
    private View attmounthlayout;
    private ViewPager viewPager;
    private DriverDataFragmentAdapter adapter;
    private MounthHistogramFragment mounthHistogramFragment;
    /**
     * Chart pages, in the same order as newpdata; getdata clears the list first so a repeat call
     * does not add to old pages.
     */
    private List<Fragment> list=new ArrayList<>();
    /**
     * Daily values of the element being parsed. It is replaced on each iteration, so each page's
     * Bundle holds its own array.
     */
    private Double[] miledata;
    /**
     * Axis labels, one per day: timedata1 has 28 entries, timedata4 29, timedata2 30 and timedata3
     * 31. getdata picks the array whose length matches the number of daily values.
     */
    private String[] timedata1={"01"," ·"," ·"," ·","05"," ·"," ·"," ·"," ·","10"," ·"," ·"," ·"," ·","15"," ·"," ·"," ·"," ·","20"," ·"," ·"," ·"," ·","25"," ·"," ·"," ·"};
    private String[] timedata4={"01"," ·"," ·"," ·","05"," ·"," ·"," ·"," ·","10"," ·"," ·"," ·"," ·","15"," ·"," ·"," ·"," ·","20"," ·"," ·"," ·"," ·","25"," ·"," ·"," ·"," ·"};

    private String[] timedata2={"01"," ·"," ·"," ·","05"," ·"," ·"," ·"," ·","10"," ·"," ·"," ·"," ·","15"," ·"," ·"," ·"," ·","20"," ·"," ·"," ·"," ·","25"," ·"," ·"," ·"," ·","30"};
    private String[] timedata3={"01"," ·"," ·"," ·","05"," ·"," ·"," ·"," ·","10"," ·"," ·"," ·"," ·","15"," ·"," ·"," ·"," ·","20 "," ·"," ·"," ·"," ·","25 "," ·"," ·"," ·"," ·","· "," 31"};

    private AddNerPerson addNerPerson;
    private List<AddNerPerson> newpdata;
    private String datetime;
    private SimpleDateFormat sFormat;
    private UserEntity user;
    private TextView price_time,totaluser,cashuser,avgtime,avgcash,unUser;
    private TextView att_title;
    private TextView att_text;
    private Bundle bundle;
    /**
     * Values of JSON element 0, shown before any swipe. avgcash1 keeps the raw text, without the ¥
     * prefix that newpdata's copy carries.
     */
    private String start_time,end_time,totaluser1,cashuser1,avgtime1,avgcash1,unUser1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        attmounthlayout=inflater.inflate(R.layout.attention_mounth_fragment,container,false);
        // Must run before getdata, which reads the stored user through
        // SharedPreUtil.getInstance().
        SharedPreUtil.initSharedPreference(getActivity());
        sFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date in yyyy-MM-dd form, sent as someDay; it is set before getdata because the
        // request reads it.
        datetime=sFormat.format(new Date());
        getdata();
        return attmounthlayout;
    }
    private void getdata() {
        user=SharedPreUtil.getInstance().getUser();
        newpdata = new ArrayList<>();
        list.clear();
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("shopId", user.getShopId());
        sendmap.put("someDay", datetime);
        // The response is handled only in onSuccess. onError does nothing, so a failed request
        // leaves the layout as inflated.
        BaseNetwork.getInstance().postMultiData("https://www.carshop.example/shopScript/userScript/getShopCelloListByMonth", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {

            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code == 200) {
                    Map<String,Object>map=new ArrayMap<>();
                    // The Gson map is used only to read errCode. A numeric 0 is kept as a Number
                    // whose string form is "0", so String.valueOf matches it, and it matches a
                    // string "0" too.
                    map= JsonManager.getInstance().toMap(strRecv);
                    try {
                        JSONObject jsonObject = new JSONObject(strRecv);
                        Object object = map.get("errCode");
                        if (String.valueOf(object).equals("0")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Walks the array from last to first, so JSON element 0 ends up last
                            // in both newpdata and list. With three elements, indexes 2, 1 and 0
                            // fill positions 0, 1 and 2.
                            for (int i = jsonArray.length()-1 ; i >=0 ; i--) {
                                addNerPerson=new AddNerPerson();
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                bundle=new Bundle();
                                addNerPerson.setStartDate(jsonObject1.getString("startDate"));
                                addNerPerson.setEndDate(jsonObject1.getString("endDate"));
                                addNerPerson.setAvgcash("¥"+jsonObject1.getString("avgcash"));
                                addNerPerson.setAvgtime(jsonObject1.getString("avgtime"));
                                addNerPerson.setCashuser(jsonObject1.getString("cashuser"));
                                addNerPerson.setTotaluser(jsonObject1.getString("totaluser"));
                                addNerPerson.setUnUser(jsonObject1.getString("unUser"));
                                newpdata.add(addNerPerson);
                                // i == 0 is the final iteration, so these fields take JSON element
                                // 0, the same element the pager opens on.
                                if (i==0){
                                    start_time=jsonObject1.getString("startDate");
                                    end_time=jsonObject1.getString("endDate");
                                    totaluser1=jsonObject1.getString("totaluser");
                                    cashuser1=jsonObject1.getString("cashuser");
                                    avgtime1=jsonObject1.getString("avgtime");
                                    avgcash1=jsonObject1.getString("avgcash");
                                    unUser1=jsonObject1.getString("unUser");
                                }
                                // cashList is read as a string, and its first and last characters
                                // are dropped before it is split on commas. For example,
                                // "[1.5,2,3]" becomes "1.5,2,3" and then the values 1.5, 2.0 and
                                // 3.0.
                                String cashList=jsonObject1.getString("cashList");
                                String cashList1=cashList.substring(1,cashList.length()-1);
                                String[]mile=cashList1.split(",");
                                miledata=new Double[mile.length];
                                for (int x=0;x<mile.length;x++){
                                    miledata[x]=Double.valueOf(mile[x]);
                                }
                                bundle.putSerializable("mounthsendate",miledata);
                                // A count outside 28 to 31 puts no label array in the Bundle.
                                if (mile.length==28) {
                                    bundle.putSerializable("mounthsentimedate",timedata1);
                                }
                                if (mile.length==29) {
                                    bundle.putSerializable("mounthsentimedate",timedata4);
                                }
                                if (mile.length==30) {
                                    bundle.putSerializable("mounthsentimedate",timedata2);
                                }
                                if (mile.length==31){
                                    bundle.putSerializable("mounthsentimedate",timedata3);
                                }
                                mounthHistogramFragment=new MounthHistogramFragment();
                                mounthHistogramFragment.setArguments(bundle);
                                list.add(mounthHistogramFragment);
                            }
                            // With an empty array nothing is built and initView is not called.
                            if (jsonArray.length()>0) {
                                initView();
                            }
                        }else{
                            // On any other errCode the server's errMsg is shown as a short toast.
                            Toast.makeText(getActivity(),jsonObject.getString("errMsg"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initView() {
        att_title= (TextView) attmounthlayout.findViewById(R.id.att_title);
        att_title.setText("月新增关注 : ");
        att_text= (TextView) attmounthlayout.findViewById(R.id.att_text);
        att_text.setText(totaluser1);
        price_time = (TextView)attmounthlayout.findViewById(R.id.price_time);
        // Each date is split on '-', and parts 1 and 2 are displayed, so each date needs at least
        // three parts, such as year, month and day.
        String[] starttime = start_time.split("-");
        String[] endtime = end_time.split("-");
        price_time.setText(starttime[1]+"月"+starttime[2]+"日"+"-"+endtime[1]+"月"+endtime[2]+"日");
        totaluser= (TextView) attmounthlayout.findViewById(R.id.totaluser);
        totaluser.setText(totaluser1);
        cashuser= (TextView) attmounthlayout.findViewById(R.id.cashuser);
        cashuser.setText(cashuser1);
        avgtime= (TextView) attmounthlayout.findViewById(R.id.avgtime);
        avgtime.setText(avgtime1);
        avgcash= (TextView) attmounthlayout.findViewById(R.id.avgcash);
        avgcash.setText(avgcash1);
        unUser= (TextView) attmounthlayout.findViewById(R.id.unUser);
        unUser.setText(unUser1);
        viewPager = (ViewPager) attmounthlayout.findViewById(R.id.att_mounth_viewpage);

        adapter = new DriverDataFragmentAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // Opens on the last page, the one built from JSON element 0, which matches the fields set
        // when i was 0.
        viewPager.setCurrentItem(list.size() - 1);
        // The listener is attached only here, after every TextView it updates has been looked up.
        viewPager.setOnPageChangeListener(pageChangeListener);
    }
    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // position indexes newpdata directly, because getdata appended pages and entries
            // together.
            att_text.setText(newpdata.get(position).getTotaluser());
            String[] starttime=newpdata.get(position).getStartDate().split("-");
            String[] endtime=newpdata.get(position).getEndDate().split("-");
            price_time.setText(starttime[1]+"月"+starttime[2]+"日"+"-"+endtime[1]+"月"+endtime[2]+"日");
            totaluser.setText(newpdata.get(position).getTotaluser());
            cashuser.setText(newpdata.get(position).getCashuser());
            avgtime.setText(newpdata.get(position).getAvgtime());
            avgcash.setText(newpdata.get(position).getAvgcash());
            unUser.setText(newpdata.get(position).getUnUser());
        }
    };
}
