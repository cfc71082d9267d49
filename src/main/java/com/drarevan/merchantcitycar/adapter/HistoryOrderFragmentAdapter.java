package com.drarevan.merchantcitycar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 历史订单两页（已完成 / 已结束）的 ViewPager 适配器。
 */
public class HistoryOrderFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public HistoryOrderFragmentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
