/*
 * Hosts two order-history fragments in a pager and mirrors the selected page onto a pair of radio
 * buttons. Checking a button moves the pager; a page change reaches onPageSelected, which maps the
 * position through pageButtonIds into change, and change restyles and checks the matching button.
 */
package com.drarevan.merchantcitycar.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.fragment.ComplishFragment;
import com.drarevan.merchantcitycar.fragment.DriverDataFragmentAdapter;
import com.drarevan.merchantcitycar.fragment.FinishFragment;
import com.drarevan.merchantcitycar.view.ChildViewPager;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows order history as two fixed pages in a pager; the radio group and swiping are kept in step
 * through pageButtonIds and change.
 */
public class HistoryOrderActivity extends BaseActivity {
	private ChildViewPager vPager;
	private DriverDataFragmentAdapter adapter;
	/**
	 * Page order here fixes the positions used elsewhere: index 0 is the complish page and index 1
	 * the finish page, matching the order of pageButtonIds and the switch in the group listener.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	private RadioButton homecomplish,homefinish;
	private ImageView back;
	private final int pageButtonIds[] = {
			R.id.home_week,
			R.id.home_year
	};
	@Override
	protected void onCreate(Bundle arg0) {
		// 添加沉浸式代码
		StatusBarCompat.setStatusBarColor(this,SplashActivity.DEFAULT_COLOR,0);
		super.onCreate(arg0);
		setContentView(R.layout.history_order);
		setLeftBack(R.mipmap.back);
		setTitle("历史订单");
		ComplishFragment complishFragment = new ComplishFragment();
		FinishFragment finishFragment = new FinishFragment();
		list.add(complishFragment);
		list.add(finishFragment);
		vPager = (ChildViewPager) findViewById(R.id.chart_viewpage);
		adapter = new DriverDataFragmentAdapter(getSupportFragmentManager(), list);
		vPager.setAdapter(adapter);
		// A limit of 2 covers every other page of this two-page adapter, so the pager keeps both
		// pages instead of releasing the one off screen.
		vPager.setOffscreenPageLimit(2);
		vPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so change is not run for the first
		// page; the initial look of the two buttons comes from the layout.
		vPager.setOnPageChangeListener(pageChangeListener);
		vPager.setScrollble(false);
		homecomplish = (RadioButton) findViewById(R.id.home_week);
		homefinish = (RadioButton) findViewById(R.id.home_year);
		back = (ImageView) findViewById(R.id.minecom_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RadioGroup rGroup = (RadioGroup) this.findViewById(R.id.home_page_select);
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// arg1 is the id of the newly checked button; any id other than the two below is
				// ignored.
				switch (arg1) {
					case R.id.home_week:
						vPager.setCurrentItem(0);
						break;
					case R.id.home_year:
						vPager.setCurrentItem(1);
						break;
				}
			}
		});
	}
	ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			System.out.println(position);
			// position comes from the adapter, so it stays within the two entries of pageButtonIds as long
			// as list and pageButtonIds are the same length.
			change(pageButtonIds[position]);
		}
	};
	private void change(int resId) {

		// Both buttons are reset to their normal background and text colour first, so only the
		// button picked below ends up highlighted; for example, resId home_year leaves complish
		// plain and gives finish the pressed image and white text.
		homecomplish.setBackgroundResource(R.mipmap.order_complish);
		homefinish.setBackgroundResource(R.mipmap.order_finish);

		homecomplish.setTextColor(getResources().getColor(R.color.text_color_app));
		homefinish.setTextColor(getResources().getColor(R.color.text_color_app));

		switch (resId) {
			case R.id.home_week:
				homecomplish.setBackgroundResource(R.mipmap.order_complish_press);
				homecomplish.setTextColor(getResources().getColor(R.color.white));
				// Checking the button fires the group listener, which sets the pager to the page
				// it is already on; ViewPager does not raise onPageSelected again for the current
				// item, so the exchange stops there.
				homecomplish.setChecked(true);
				break;
			case R.id.home_year:
				homefinish.setBackgroundResource(R.mipmap.order_finish_press);
				homefinish.setTextColor(getResources().getColor(R.color.white));
				homefinish.setChecked(true);
				break;

			default:
				break;
		}
	}
}
