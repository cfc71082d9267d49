/*
 * Shows a yearly new-follower page with a fixed title, a fixed count and a pager of six
 * YearHistogramFragments. Each page receives one of six built-in twelve-value arrays under the key
 * "yearsendate". The pager opens on the last page, and swipes only print the position.
 */
package com.drarevan.merchantcitycar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;

import java.util.ArrayList;
import java.util.List;

public class AttentionYearFragment extends Fragment {
    private TextView att_title, att_text;
    private ViewPager viewPager;
    private Bundle bundle;
    private DriverDataFragmentAdapter adapter;
    private List<Fragment> list = new ArrayList<>();
    private YearHistogramFragment yearHistogramFragment;
    private View attyearlayout;
    /**
     * Six fixed series of twelve values, data1 through data6, passed one per page in that order.
     */
    private Double[] data1 = {15.29, 82.55, 19.55, 18.55, 17.55, 19.54, 35.28, 18.59, 30.59, 4.7, 0.00, 59.00};
    private Double[] data2 = {32.5, 25.65, 18.59, 30.59, 4.7, 0.00, 59.00, 18.59, 30.59, 4.7, 0.00, 59.00};
    private Double[] data3 = {18.69, 76.9, 40.86, 100.89, 35.9, 69.58, 0.00, 18.59, 30.59, 4.7, 0.00, 59.00};
    private Double[] data4 = {8.9, 72.8, 43.5, 200.5, 0.00, 0.00, 35.6, 18.59, 30.59, 4.7, 0.00, 59.00};
    private Double[] data5 = {7.9, 1.1, 10.9, 7.8, 5.6, 9.8, 6.9, 18.59, 30.59, 4.7, 0.00, 59.00};
    private Double[] data6 = {20.89, 41.98, 30.29, 60.59, 0.00, 0.00, 0.00, 18.59, 30.59, 4.7, 0.00, 59.00};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        attyearlayout = inflater.inflate(R.layout.attention_year_fragment, container, false);
        initView();
        return attyearlayout;
    }

    private void initView() {
        att_title = (TextView) attyearlayout.findViewById(R.id.att_title);
        att_title.setText("年新增关注 : ");
        att_text = (TextView) attyearlayout.findViewById(R.id.att_text);
        att_text.setText("18");
        // Cleared first so that re-creating the view does not append six more pages to the field
        // list.
        list.clear();
        // i picks the array: i = 0 gets data1, up to i = 5, which gets data6; each page gets its
        // own Bundle.
        for (int i = 0; i < 6; i++) {
            bundle = new Bundle();
            if (i == 0) {
                bundle.putSerializable("yearsendate", data1);
            }
            if (i == 1) {
                bundle.putSerializable("yearsendate", data2);
            }
            if (i == 2) {
                bundle.putSerializable("yearsendate", data3);
            }
            if (i == 3) {
                bundle.putSerializable("yearsendate", data4);
            }
            if (i == 4) {
                bundle.putSerializable("yearsendate", data5);
            }
            if (i == 5) {
                bundle.putSerializable("yearsendate", data6);
            }

            yearHistogramFragment = new YearHistogramFragment();
            yearHistogramFragment.setArguments(bundle);
            list.add(yearHistogramFragment);
        }

        viewPager = (ViewPager) attyearlayout.findViewById(R.id.att_year_viewpage);
        adapter = new DriverDataFragmentAdapter(getChildFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // Opens on index 5, the page holding data6.
        viewPager.setCurrentItem(list.size() - 1);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Only prints the index; nothing on screen changes with the page.
            System.out.println(position);
        }
    };
}
