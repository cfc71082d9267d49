/*
 * Wraps ViewPager with a switch for swipe paging. While scrollble is false, both touch hooks
 * return false without calling ViewPager, so swipes pass untouched to children and parents.
 * Setting it back to true restores normal handling from the next event.
 */
package com.drarevan.merchantcitycar.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭手势滑动的 ViewPager，关闭后只能通过 setCurrentItem 切换页面
 */
public class ChildViewPager extends ViewPager {
    private boolean scrollble = true;

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollble(boolean scrollble) {
        this.scrollble = scrollble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollble && super.onTouchEvent(ev);
    }
}
