/*
 * Hosts a week fragment and a month fragment in a ViewPager with swiping turned off, so the page
 * changes only through two text buttons in a drop-down panel. The title image and order_down both
 * toggle that panel, and isdown records whether it is hidden. Picking week or month resets both
 * label colors and highlights the chosen one. It also moves the pager, hides the panel and sets
 * the matching title.
 */
package com.drarevan.merchantcitycar.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.fragment.AttentionMounthFragment;
import com.drarevan.merchantcitycar.fragment.AttentionWeekFragment;
import com.drarevan.merchantcitycar.fragment.DriverDataFragmentAdapter;
import com.drarevan.merchantcitycar.view.ChildViewPager;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 趋势列表
 */
public class TodayAttentionChartActivity extends BaseActivity implements View.OnClickListener {
    private ChildViewPager vPager;
    private DriverDataFragmentAdapter adapter;
    private ImageView title_pic,back;
    /**
     * True while down_select is hidden; it starts true so initView hides the panel.
     */
    private boolean isdown = true;
    private RelativeLayout order_down;
    private TextView weektxt,mounthtxt;
    private LinearLayout down_select;
    /**
     * Order matters: index 0 is the week fragment and 1 the month fragment, matching the
     * setCurrentItem calls in onClick.
     */
    private List<Fragment> list = new ArrayList<Fragment>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(TodayAttentionChartActivity.this, SplashActivity.DEFAULT_COLOR, 0 );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tody_attentionchart_activity);
        setTitle("周新增关注");
        setLeftBack(R.mipmap.back);
        initView();

    }

    private void initView() {
        title_pic = (ImageView) findViewById(R.id.title_pic);
        title_pic.setVisibility(View.VISIBLE);
        title_pic.setOnClickListener(this);
        down_select = (LinearLayout) findViewById(R.id.today_down_select);
        if(isdown){
            down_select.setVisibility(View.GONE);
        }
        order_down = (RelativeLayout) findViewById(R.id.order_down);
        order_down.setOnClickListener(this);
        AttentionWeekFragment attentionWeekFragment = new AttentionWeekFragment();
        AttentionMounthFragment attentionMounthFragment = new AttentionMounthFragment();
        list.add(attentionWeekFragment);
        list.add(attentionMounthFragment);
        vPager = (ChildViewPager) findViewById(R.id.today_attentioncahrt_viewpage);
        adapter = new DriverDataFragmentAdapter(getSupportFragmentManager(),list);
        vPager.setAdapter(adapter);
        // A limit of 2 covers both pages, so the pager keeps both fragments alive instead of
        // destroying the one not shown.
        vPager.setOffscreenPageLimit(2);
        vPager.setCurrentItem(0);
        vPager.setOnPageChangeListener(pageChangeListener);
        // With swiping off, only onClick changes the page.
        vPager.setScrollble(false);

        weektxt = (TextView) findViewById(R.id.attention_week_txt);
        // Week starts highlighted, matching the initial page 0 and the week title.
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
     * Only prints the selected position; no UI state is updated here.
     */
    ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        public void onPageSelected(int position) {

            System.out.println(position);

        }
    };

    /**
     * Resets both labels to the normal color so that only the one set afterwards stands out.
     */
    private void closeChange(){
        weektxt.setTextColor(getResources().getColor(R.color.text_color_app));
        mounthtxt.setTextColor(getResources().getColor(R.color.text_color_app));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_pic:
            // Both views share one toggle that flips the panel's visibility and isdown together.
            case R.id.order_down:
                if(isdown) {
                    down_select.setVisibility(View.VISIBLE);
                    isdown = false;
                }else {
                    down_select.setVisibility(View.GONE);
                    isdown = true;
                }
                break;
            case R.id.attention_week_txt:
                closeChange();
                vPager.setCurrentItem(0);
                weektxt.setTextColor(getResources().getColor(R.color.mycirclelist_name));
                // Hiding the panel here also resets isdown, so the next toggle opens it again.
                down_select.setVisibility(View.GONE);
                isdown = true;
                setTitle("周新增关注");
                break;
            case R.id.attention_mounth_txt:
                closeChange();
                vPager.setCurrentItem(1);
                mounthtxt.setTextColor(getResources().getColor(R.color.mycirclelist_name));
                down_select.setVisibility(View.GONE);
                isdown = true;
                setTitle("月新增关注");
                break;
        }
    }
}
