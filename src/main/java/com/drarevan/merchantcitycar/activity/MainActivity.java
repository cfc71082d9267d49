/*
 * Runs a three-tab home screen whose tabs share one container, creating each tab's fragment on
 * first selection and afterwards only hiding and showing it. setTabSelection drives every switch:
 * it resets all tab icons and text colours, hides every known fragment and then adds or shows the
 * chosen one in one transaction. The selected index is saved with the instance state and
 * reselected on restore, while onAttachFragment re-links fragments the framework recreates so they
 * can still be hidden. A second back press within one second ends the process.
 */
package com.drarevan.merchantcitycar.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.fragment.DingZhiFragment;
import com.drarevan.merchantcitycar.fragment.OrderFragment;
import com.drarevan.merchantcitycar.fragment.StoreFragment;
import com.drarevan.statusbus_library.StatusBarCompat;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 下单
	 */
	private View orderLayout;

	/**
	 * 个人
	 */
	private View personLayout;

	/**
	 * 门店
	 */
	private View storeLayout;

	/**
	 * 在下单界面显示已选中的ImageView
	 */
	private ImageView orderImage;

	/**
	 * 在个人界面显示已选中的ImageView
	 */
	private ImageView personImage;

	/**
	 * 在门店界面显示已选中的ImageView
	 */
	private ImageView storeImage;


	/**
	 * 在下单界面显示已选中的TextView
	 */
	private TextView orderText;

	/**
	 * 在个人界面显示已选中的TextView
	 */
	private TextView personText;

	/**
	 * 在门店界面显示已选中的TextView
	 */
	private TextView storeText;

	/**
	 * 用于对Fragment进行管理
	 */
	private FragmentManager fragmentManager;

	private OrderFragment orderFragment;

	private DingZhiFragment dingZhiFragment;

	private StoreFragment storeFragment;
	/**
	 * Holds only the transaction of the latest tab switch; each setTabSelection call begins a new
	 * one.
	 */
	private FragmentTransaction transaction;
	/**
	 * Current tab, 0 to 2; it starts at 0, so a fresh onCreate opens the order tab.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//添加沉浸式代码
		StatusBarCompat.setStatusBarColor(this,SplashActivity.DEFAULT_COLOR,0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
		fragmentManager = getFragmentManager();
		setTabSelection(index);
	}

	/**
	 * 在这里获取到每个需要用到的控件的实例，并给它们设置好必要的点击事件。
	 */
	private void initViews() {
		orderLayout = findViewById(R.id.order_layout);
		personLayout = findViewById(R.id.person_layout);
		storeLayout = findViewById(R.id.store_layout);
		orderImage = (ImageView) findViewById(R.id.order_image);
		personImage =  (ImageView) findViewById(R.id.person_image);
		storeImage =  (ImageView) findViewById(R.id.store_image);
		orderText = (TextView) findViewById(R.id.order_text);
		personText = (TextView) findViewById(R.id.person_text);
		storeText = (TextView) findViewById(R.id.store_text);

		orderLayout.setOnClickListener(this);
		personLayout.setOnClickListener(this);
		storeLayout.setOnClickListener(this);

	}
	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示订单，1表示个人，2表示门店。
	 */
	private void setTabSelection(int index) {
		// Stored before anything else so onSaveInstanceState records it; an index outside 0 to 2
		// leaves every fragment hidden and no tab highlighted.
		this.index = index;
		clearSelection();
		transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
			case 0:
				orderImage.setImageResource(R.mipmap.order_pic_press);
				orderText.setTextColor(getResources().getColor(R.color.mycirclelist_name));
				if (orderFragment == null) {
					orderFragment = new OrderFragment();
					// Order and store fragments receive the screen width, height and density as
					// arguments; only a newly created fragment gets them, since setArguments is
					// called just before it is added.
					orderFragment.setArguments(getScreensize());
					transaction.add(R.id.main_content, orderFragment);
				} else {
					transaction.show(orderFragment);
				}
				break;
			case 1:
				personImage.setImageResource(R.mipmap.person_pic_press);
				personText.setTextColor(getResources().getColor(R.color.mycirclelist_name));
				if (dingZhiFragment == null) {
					dingZhiFragment = new DingZhiFragment();
					transaction.add(R.id.main_content, dingZhiFragment);
				} else {
					transaction.show(dingZhiFragment);
				}
				break;
			case 2:
				storeImage.setImageResource(R.mipmap.store_pic_press);
				storeText.setTextColor(getResources().getColor(R.color.mycirclelist_name));
				if (storeFragment == null) {
					storeFragment = new StoreFragment();
					storeFragment.setArguments(getScreensize());
					transaction.add(R.id.main_content, storeFragment);
				} else {
					transaction.show(storeFragment);
				}
				break;
			default:
				break;
		}
		transaction.commit();

	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// After the activity is recreated the framework re-attaches the fragments it saved while
		// these fields start as null; capturing them here lets hideFragments hide them and keeps
		// setTabSelection from adding a second copy of the same tab.
		if(orderFragment==null &&fragment instanceof OrderFragment){
			orderFragment = (OrderFragment) fragment;
		}
		else if (dingZhiFragment==null &&fragment instanceof DingZhiFragment){
			dingZhiFragment = (DingZhiFragment) fragment;
		}
		else if (storeFragment==null &&fragment instanceof StoreFragment){
			storeFragment =(StoreFragment) fragment;
		}
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	@SuppressLint("ResourceAsColor")
	private void clearSelection() {
		orderImage.setImageResource(R.mipmap.order_pic);
		orderText.setTextColor(getResources().getColor(R.color.tab_color));
		personImage.setImageResource(R.mipmap.person_pic);
		personText.setTextColor(getResources().getColor(R.color.tab_color));
		storeImage.setImageResource(R.mipmap.store_pic);
		storeText.setTextColor(getResources().getColor(R.color.tab_color));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (orderFragment != null) {
			transaction.hide(orderFragment);
		}
		if (dingZhiFragment != null) {
			transaction.hide(dingZhiFragment);
		}
		if (storeFragment != null) {
			transaction.hide(storeFragment);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("index", index);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads the key "index" that onSaveInstanceState writes.
		int savedIndex = savedInstanceState.getInt("index");
		// onCreate has already selected the tab held in index, normally 0; reselecting only when
		// the saved value differs avoids a second transaction for the same tab. getInt returns 0
		// when the key is absent.
		if(savedIndex!=index){
			setTabSelection(savedIndex);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	//获取当前手机屏幕大小
	private Bundle getScreensize(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Bundle bundle = new Bundle();
		// Values are passed as strings, so receivers must parse them; density is the display scale
		// factor from DisplayMetrics.
		bundle.putString("width",String.valueOf(dm.widthPixels));
		bundle.putString("height",String.valueOf(dm.heightPixels));
		bundle.putString("density",String.valueOf(dm.density));
		return bundle;
	}
	private long exitTime = 0;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.order_layout:
				setTabSelection(0);
				break;
			case R.id.person_layout:
				setTabSelection(1);
				break;
			case R.id.store_layout:
				setTabSelection(2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// 主页回退监听
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// exitTime starts at 0, so the first press always shows the hint; for example, a
			// second press 800 ms later exits, while one 1500 ms later shows the hint again and
			// restarts the one-second window.
			if((System.currentTimeMillis()-exitTime) > 1000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else{
				finish();
				System.exit(0);
			}
			// Returning true for every back key-down keeps the default back handling from closing
			// the activity after the first press.
			handled = true;
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
