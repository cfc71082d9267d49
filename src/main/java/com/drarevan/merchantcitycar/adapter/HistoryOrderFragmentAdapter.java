package com.drarevan.merchantcitycar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarevan.merchantcitycar.fragment.DriverDataFragmentAdapter;

import java.util.List;

/**
 * 历史订单两页（已完成 / 已结束）的 ViewPager 适配器，与统计页面的相同。
 */
public class HistoryOrderFragmentAdapter extends DriverDataFragmentAdapter {

    public HistoryOrderFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm, list);
    }
}
