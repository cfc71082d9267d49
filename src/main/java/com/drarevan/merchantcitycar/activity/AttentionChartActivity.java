/*
 * Shows turnover charts on two pages, week and month, held in a ChildViewPager that cannot be
 * swiped. Tapping the title arrow or the order_down area toggles a drop-down. Picking week or
 * month in it moves the pager, highlights the chosen label, hides the drop-down and changes the
 * title. The isdown flag records whether the drop-down is hidden, so it must be reset whenever a
 * pick hides the drop-down.
 */
package com.drarevan.merchantcitycar.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.fragment.DriverDataFragmentAdapter;
import com.drarevan.merchantcitycar.fragment.PriceMounthFragment;
import com.drarevan.merchantcitycar.fragment.PriceWeekFragment;
import com.drarevan.merchantcitycar.view.ChildViewPager;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 营业额统计：周/月营业额图表，标题下拉切换
 */
public class AttentionChartActivity extends BaseActivity implements View.OnClickListener {
    private ChildViewPager vPager;
    private DriverDataFragmentAdapter adapter;
    private ImageView title_pic, back;
    //true 表示下拉选择框隐藏
    private boolean isdown = true;
    private RelativeLayout order_down;
    private TextView weektxt, mounthtxt;
    private LinearLayout down_select;
    /**
     * The order of fragments sets the page index: 0 is the week fragment and 1 the month fragment,
     * matching setCurrentItem(0) and setCurrentItem(1) in onClick.
     */
    private List<Fragment> list = new ArrayList<Fragment>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(AttentionChartActivity.this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tody_attentionchart_activity);
        setTitle("周营业额数据");
        setLeftBack(R.mipmap.back);
        initView();
    }

    private void initView() {
        title_pic = (ImageView) findViewById(R.id.title_pic);
        title_pic.setVisibility(View.VISIBLE);
        title_pic.setOnClickListener(this);
        down_select = (LinearLayout) findViewById(R.id.today_down_select);
        down_select.setVisibility(View.GONE);
        order_down = (RelativeLayout) findViewById(R.id.order_down);
        order_down.setOnClickListener(this);
        list.add(new PriceWeekFragment());
        list.add(new PriceMounthFragment());
        vPager = (ChildViewPager) findViewById(R.id.today_attentioncahrt_viewpage);
        adapter = new DriverDataFragmentAdapter(getSupportFragmentManager(), list);
        vPager.setAdapter(adapter);
        // A limit of 2 keeps both fragments alive, so switching between week and month does not
        // recreate them.
        vPager.setOffscreenPageLimit(2);
        vPager.setCurrentItem(0);
        //只能通过周/月切换页面
        vPager.setScrollble(false);

        weektxt = (TextView) findViewById(R.id.attention_week_txt);
        // Week is the first page shown, so its label starts in the highlight color.
        weektxt.setTextColor(getResources().getColor(R.color.mycirclelist_name));
        mounthtxt = (TextView) findViewById(R.id.attention_mounth_txt);
        weektxt.setOnClickListener(this);
        mounthtxt.setOnClickListener(this);

        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Resets both labels to the normal text color so that only the label highlighted right after
     * stands out.
     */
    private void closeChange() {
        weektxt.setTextColor(getResources().getColor(R.color.text_color_app));
        mounthtxt.setTextColor(getResources().getColor(R.color.text_color_app));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_pic:
            case R.id.order_down:
                // isdown true means hidden, so the drop-down is shown and then the flag flips. On
                // the first tap, isdown is true, the view becomes VISIBLE and isdown turns false;
                // on the second tap the view goes GONE and isdown is true again.
                down_select.setVisibility(isdown ? View.VISIBLE : View.GONE);
                isdown = !isdown;
                break;
            case R.id.attention_week_txt:
                closeChange();
                vPager.setCurrentItem(0);
                weektxt.setTextColor(getResources().getColor(R.color.mycirclelist_name));
                down_select.setVisibility(View.GONE);
                // Resetting isdown keeps the flag in step with the hidden drop-down, so the next
                // title tap opens it instead of needing two taps.
                isdown = true;
                setTitle("周营业额数据");
                break;
            case R.id.attention_mounth_txt:
                closeChange();
                vPager.setCurrentItem(1);
                mounthtxt.setTextColor(getResources().getColor(R.color.mycirclelist_name));
                down_select.setVisibility(View.GONE);
                isdown = true;
                setTitle("月营业额数据");
                break;
        }
    }
}
