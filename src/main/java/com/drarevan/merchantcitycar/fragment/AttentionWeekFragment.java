/*
 * Shows a shop's weekly new-follower statistics as a swipeable series of week pages. onCreateView
 * formats today's date, and getdata posts it with the shop id. The reply's data array is walked
 * backwards, so both newpdata (per-week figures) and list (one WeekHistormFragment per week,
 * carrying its cashList values) end up in reverse array order. The first array entry's figures
 * fill the summary text views through initView, which also opens the pager on the last page, the
 * one built from that same entry. Swiping then refreshes the text views from newpdata at the
 * selected position, which works because both lists are filled in the same loop and stay
 * index-aligned.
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

public class AttentionWeekFragment extends Fragment {
    /**
     * Looked up only in initView; the page listener, attached there as well, rewrites them on each
     * swipe.
     */
    private TextView att_title, att_text, price_time, totaluser, cashuser, avgtime, avgcash, unUser;
    private ViewPager viewPager;
    private Bundle bundle;
    private DriverDataFragmentAdapter adapter;
    private List<Fragment> list = new ArrayList<>();
    private List<Fragment> list1;
    private List<AddNerPerson> newpdata;
    private AddNerPerson addNerPerson;
    private Double[] miledata;
    private UserEntity user;
    private View attweeklayout;
    private WeekHistormFragment weekHistormFragment;
    /**
     * The numbered strings hold the first array entry's figures and are read by initView for the
     * initial view; datetime is today's date, sent as someDay.
     */
    private String start_time, end_time, totaluser1, cashuser1, avgtime1, avgcash1, unUser1, datetime;
    private SimpleDateFormat sFormat;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        attweeklayout = inflater.inflate(R.layout.attention_week_fragment, container, false);
        SharedPreUtil.initSharedPreference(getActivity());
        // MM is month and dd is day of month, both two digits (lowercase mm would be minutes).
        sFormat = new SimpleDateFormat("yyyy-MM-dd");
        datetime = sFormat.format(new java.util.Date());
        getdata();
        return attweeklayout;
    }

    private void getdata() {
        user = SharedPreUtil.getInstance().getUser();
        newpdata = new ArrayList<AddNerPerson>();
        // list is a field reused across calls, so it is cleared before refilling; newpdata is
        // simply replaced with a new list above.
        list.clear();

        Map<String, Object> sendmap = new ArrayMap<String, Object>();
        sendmap.put("shopId", user.getShopId());
        sendmap.put("someDay", datetime);

        BaseNetwork.getInstance().postMultiData("https://www.carshop.example/tcycScript/userScript/getShopCelloListByWeek", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {

            }

            @Override
            public void onSuccess(String strRecv, int code) {
                // Only HTTP 200 is parsed; any other code, like onError, leaves the view
                // untouched.
                if (code == 200) {
                    Map<String, Object> recvmap = new ArrayMap<String, Object>();
                    Map<String, Object> map = JsonManager.getInstance().toMap(strRecv);
                    try {
                        JSONObject jsonObject = new JSONObject(strRecv);
                        Object object = map.get("errCode");
                        // Compares the text form of errCode, so the check passes for whatever
                        // object toMap returns that prints as "0"; otherwise errMsg is shown as a
                        // toast.
                        if (String.valueOf(object).equals("0")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Walks from last to first: with three entries the loop visits i = 2,
                            // 1, 0, so list becomes [page of entry 2, entry 1, entry 0] and
                            // newpdata follows the same order.
                            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                                addNerPerson = new AddNerPerson();
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                // A fresh array and Bundle on each pass give every page its own
                                // arguments; of the seven slots, any not covered by cashList stay
                                // null.
                                miledata = new Double[7];
                                bundle = new Bundle();
                                addNerPerson.setStartDate(jsonObject1.getString("startDate"));
                                addNerPerson.setEndDate(jsonObject1.getString("endDate"));
                                // Only the stored record gets the ¥ prefix, and that record is
                                // what onPageSelected shows.
                                addNerPerson.setAvgcash("¥" + jsonObject1.getString("avgcash"));
                                addNerPerson.setAvgtime(jsonObject1.getString("avgtime"));
                                addNerPerson.setCashuser(jsonObject1.getString("cashuser"));
                                addNerPerson.setTotaluser(jsonObject1.getString("totaluser"));
                                addNerPerson.setUnUser(jsonObject1.getString("unUser"));
                                newpdata.add(addNerPerson);
                                // i == 0 is the last pass, and its entry becomes the final page,
                                // which initView opens first, so the summary and the visible page
                                // match.
                                if (i == 0) {
                                    start_time = jsonObject1.getString("startDate");
                                    end_time = jsonObject1.getString("endDate");
                                    totaluser1 = jsonObject1.getString("totaluser");
                                    cashuser1 = jsonObject1.getString("cashuser");
                                    avgtime1 = jsonObject1.getString("avgtime");
                                    avgcash1 = jsonObject1.getString("avgcash");
                                    unUser1 = jsonObject1.getString("unUser");
                                }
                                // cashList comes as "[a,b,...]": strip the brackets and split the values
                                String[] mile = jsonObject1.getString("cashList").substring(1, jsonObject1.getString("cashList").length() - 1).split(",");
                                for (int x = 0; x < mile.length; x++) {
                                    miledata[x] = Double.valueOf(mile[x]);
                                }
                                // Handed to WeekHistormFragment through its arguments under the
                                // key "sendate".
                                bundle.putSerializable("sendate", miledata);

                                weekHistormFragment = new WeekHistormFragment();
                                weekHistormFragment.setArguments(bundle);
                                list.add(weekHistormFragment);
                            }
                            // An empty data array leaves start_time null, so initView runs only
                            // when there is a week to show.
                            if (jsonArray.length() > 0) {
                                initView();
                            }
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("errMsg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // A missing key in any entry stops the loop here; entries parsed so far
                        // stay in the lists, but initView is not reached.
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    private void initView() {
        att_title = (TextView) attweeklayout.findViewById(R.id.att_title);
        att_title.setText("周新增关注 : ");
        att_text = (TextView) attweeklayout.findViewById(R.id.att_text);
        att_text.setText(totaluser1);
        price_time = (TextView) attweeklayout.findViewById(R.id.price_time);
        // Dates are split on '-' and only parts 1 and 2 are used, so a year-month-day value shows
        // as month月day日 and the year is dropped.
        String[] starttime = start_time.split("-");
        String[] endtime = end_time.split("-");
        price_time.setText(starttime[1] + "月" + starttime[2] + "日-" + endtime[1] + "月" + endtime[2] + "日");
        totaluser = (TextView) attweeklayout.findViewById(R.id.totaluser);
        totaluser.setText(totaluser1);
        cashuser = (TextView) attweeklayout.findViewById(R.id.cashuser);
        cashuser.setText(cashuser1);
        avgtime = (TextView) attweeklayout.findViewById(R.id.avgtime);
        avgtime.setText(avgtime1);
        avgcash = (TextView) attweeklayout.findViewById(R.id.avgcash);
        avgcash.setText(avgcash1);
        unUser = (TextView) attweeklayout.findViewById(R.id.unUser);
        unUser.setText(unUser1);

        viewPager = (ViewPager) attweeklayout.findViewById(R.id.att_week_viewpage);
        // Uses the child fragment manager because the pages are nested inside this fragment.
        adapter = new DriverDataFragmentAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // Opens on the last index, the page built from the first array entry.
        viewPager.setCurrentItem(list.size() - 1);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            // position indexes newpdata directly, which matches list because both were appended
            // together in getdata.
            att_text.setText(newpdata.get(position).getTotaluser());
            String[] starttime = newpdata.get(position).getStartDate().split("-");
            String[] endtime = newpdata.get(position).getEndDate().split("-");
            price_time.setText(starttime[1] + "月" + starttime[2] + "日-" + endtime[1] + "月" + endtime[2] + "日");
            totaluser.setText(newpdata.get(position).getTotaluser());
            cashuser.setText(newpdata.get(position).getCashuser());
            avgtime.setText(newpdata.get(position).getAvgtime());
            avgcash.setText(newpdata.get(position).getAvgcash());
            unUser.setText(newpdata.get(position).getUnUser());
        }
    };

}
