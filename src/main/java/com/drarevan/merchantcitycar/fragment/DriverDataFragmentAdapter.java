/*
 * Pager adapter that serves the given fragments by position, in list order. The list is kept by
 * reference, so the page count follows whatever the list currently holds.
 */
package com.drarevan.merchantcitycar.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 统计页面的 ViewPager 适配器，每页一个固定的 Fragment
 */
public class DriverDataFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public DriverDataFragmentAdapter(FragmentManager fm, List<Fragment> list) {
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
