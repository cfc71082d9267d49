/*
 * Hosts three comment tabs for one product (all, low score and with pictures) and shows their
 * counts fetched from the server. onCreateView reads shopid and type from the arguments into
 * static fields that ShopAllcommFragment also reads, builds the tab bar, requests the counts,
 * recovers any child fragments the child manager already holds and selects the stored tab. Each
 * tab fragment is created on first selection and added to comments_content; later selections hide
 * every existing tab and show the chosen one, so tabs keep their loaded state. onClick maps each
 * tab bar item to its index.
 */
package com.drarevan.merchantcitycar.shopdetails.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.activity.ShopDetailsActivity;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.network.BaseNetwork;

import java.io.IOException;
import java.util.Map;

/**
 * 
 * 店铺商品详情页-店铺评论-GoodsCommentFragment布局
 *
 */
public class GoodsCommentFragment extends Fragment implements View.OnClickListener {
	private LinearLayout shopallcomments, shoplowcomments, shopcommentspic;
	/**
	 * Static, so the tab fragments read it when they load; it holds the last value set by any
	 * instance.
	 */
	public static String shopid;
	public static String type;
	private TextView shopallcomments_num, shoplowcomments_num,shopcommentspic_num;

	/**
	 * Selected tab; it starts at 0, so the all-comments tab opens first.
	 */
	private int index = 0;
	private ShopAllcommFragment shopAllcommFragment;
	private ShopLowcommFragment shopLowcommFragment;
	private ShopCommPicFragment shopCommPicFragment;
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;
	public ShopDetailsActivity activity;
	private Bundle bundle;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goods_comment, null);
		// Both values are copied into the static fields before initView, because getcomnum and the
		// tab fragments send them.
		shopid = getArguments().getString("shopid");
		type = getArguments().getString("type");
		bundle = new Bundle();
		bundle.putString("shopid", shopid);
		initView(view);
		// 重建后子Fragment已由子管理器恢复，取回它们的引用
		fragmentManager = getChildFragmentManager();
		if (fragmentManager.getFragments() != null) {
			for (Fragment fragment : fragmentManager.getFragments()) {
				onAttachFragment(fragment);
			}
		}
		// Must come after the loop above, so a recovered tab is shown rather than a second copy
		// added.
		setTabSelection(index);
		return view;
	}

	/**
	 * 初始化页面控件和布局
	 */
	private void initView(View view) {
		shopallcomments = (LinearLayout) view.findViewById(R.id.shop_allcomments);
		shoplowcomments = (LinearLayout) view.findViewById(R.id.shop_lowcomments);
		shopcommentspic = (LinearLayout) view.findViewById(R.id.shop_commentspic);

		shopallcomments.setOnClickListener(this);
		shoplowcomments.setOnClickListener(this);
		shopcommentspic.setOnClickListener(this);
		shopallcomments_num = (TextView) view.findViewById(R.id.shop_allcomments_num);
		shoplowcomments_num = (TextView) view.findViewById(R.id.shop_lowcomments_num);
		shopcommentspic_num = (TextView) view.findViewById(R.id.shop_commentspic_num);
		// Starts the count request; the labels keep their layout text until a successful reply.
		getcomnum();
	}

	/**
	 * 获取各类评论数量
	 */
	private void getcomnum() {
		Map<String, Object> sendmap = new ArrayMap<String, Object>();
		sendmap.put("productId", shopid);
		sendmap.put("type", type);
		BaseNetwork.getInstance().postMultiData("https://www.shop-host.example/shopScript/findScript/evaluationCount", sendmap,
				new BaseNetwork.ResultCallback() {
					// A failed request is ignored, leaving the count labels as they are.
					@Override
					public void onError(IOException e) {
					}

					@Override
					public void onSuccess(String strRecv, int Code) {
						// Only HTTP 200 with errCode "0" updates the labels; errCode is turned
						// into text before the comparison.
						if (Code == 200) {
							Map<String, Object> map = new ArrayMap<String, Object>();
							map = JsonManager.getInstance().toMap(strRecv);
							Object object = null;
							object = map.get("errCode");
							if (String.valueOf(object).equals("0")) {
								Map<String, Object> map1 = new ArrayMap<String, Object>();
								map1 = JsonManager.getInstance().toMap(String.valueOf(map.get("data")));
								// The data object is parsed a second time from its string form;
								// e.g. totalEvaluate 12 shows "全部（12)".
								shopallcomments_num.setText("全部（" + map1.get("totalEvaluate") + ")");
								shoplowcomments_num.setText("低分（" + map1.get("scoreEvaluate") + ")");
								shopcommentspic_num.setText("图片（" + map1.get("imgEvaluate") + ")");
							} else if (getActivity() != null) {
								Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();

							}
						}
					}
				});
	}

	@SuppressLint("CommitTransaction")
	private void setTabSelection(int index) {
		// Stored so that a later onCreateView reselects the same tab.
		this.index = index;
		// All three labels are reset to the normal color first; the switch then colors only the
		// chosen one.
		clearSelection();
		// The transaction goes to this fragment's child manager, so the tabs in
		// R.id.comments_content live, and are restored, with this fragment.
		transaction = fragmentManager.beginTransaction();
		// Hiding every created tab before adding or showing one keeps at most one tab visible.
		hideFragments(transaction);
		switch (index) {
		case 0:
			shopallcomments_num.setTextColor(getActivity().getResources().getColor(R.color.mycirclelist_name));
			if (shopAllcommFragment == null) {
				shopAllcommFragment = new ShopAllcommFragment();						
				// The all and picture tabs get the screen size as arguments; the low-score tab
				// gets none.
				shopAllcommFragment.setArguments(getScreensize());
				transaction.add(R.id.comments_content, shopAllcommFragment);
			} else {
				transaction.show(shopAllcommFragment);
			}
			break;
		case 1:
			shoplowcomments_num.setTextColor(getActivity().getResources().getColor(R.color.mycirclelist_name));
			if (shopLowcommFragment == null) {
				shopLowcommFragment = new ShopLowcommFragment();
				transaction.add(R.id.comments_content, shopLowcommFragment);
			} else {
				transaction.show(shopLowcommFragment);
			}
			break;
		case 2:
			shopcommentspic_num.setTextColor(getActivity().getResources().getColor(R.color.mycirclelist_name));
			if (shopCommPicFragment == null) {
				shopCommPicFragment = new ShopCommPicFragment();
				shopCommPicFragment.setArguments(getScreensize());
				transaction.add(R.id.comments_content,shopCommPicFragment );
			} else {
				transaction.show(shopCommPicFragment );
			}
			break;
		// An unknown index still commits a transaction that only hides the tabs, leaving the area
		// empty.
		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * 隐藏所有Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (shopAllcommFragment != null) {
			transaction.hide(shopAllcommFragment);
		}
		if (shopLowcommFragment != null) {
			transaction.hide(shopLowcommFragment);
		}
		if (shopCommPicFragment != null) {
			transaction.hide(shopCommPicFragment);
		}

	}

	/**
	 * Resets all three count labels to text_color_app; it needs an attached activity for its
	 * resources.
	 */
	@SuppressLint("ResourceAsColor")
	private void clearSelection() {
		shopallcomments_num.setTextColor(getActivity().getResources().getColor(R.color.text_color_app));
		shoplowcomments_num.setTextColor(getActivity().getResources().getColor(R.color.text_color_app));
		shopcommentspic_num.setTextColor(getActivity().getResources().getColor(R.color.text_color_app));
	}
	/*
	 * 获取屏幕宽高
	 */
	private Bundle getScreensize(){
		// Values are stored as strings, e.g. a 1080×1920 screen at density 3.0 gives "1080",
		// "1920" and "3.0".
		DisplayMetrics metrics = new DisplayMetrics();  
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);  
        int screenWidth = metrics.widthPixels;  
        int screenHeigh = metrics.heightPixels;  
          
        Bundle bun=new Bundle();
        bun.putString("width", String.valueOf(screenWidth));
        bun.putString("height", String.valueOf(screenHeigh));
        bun.putString("density", String.valueOf(metrics.density));
        return bun;
	}

	// 子Fragment依附时恢复对应的引用
	public void onAttachFragment(Fragment fragment) {
		// Fills a field only while it is still null and the fragment has the matching class, so a
		// reference already held is never replaced and an unrelated child is ignored.
		if (shopAllcommFragment == null && fragment instanceof ShopAllcommFragment) {
			shopAllcommFragment = (ShopAllcommFragment) fragment;
		} else if (shopLowcommFragment == null && fragment instanceof ShopLowcommFragment) {
			shopLowcommFragment = (ShopLowcommFragment) fragment;
		} else if (shopCommPicFragment == null && fragment instanceof ShopCommPicFragment) {
			shopCommPicFragment = (ShopCommPicFragment) fragment;
		}
	}

	

	@Override
	public void onClick(View v) {
		// Each tab bar id maps to the index used by setTabSelection; any other id does nothing.
		switch (v.getId()) {
		case R.id.shop_allcomments:
			setTabSelection(0);
			break;
		case R.id.shop_lowcomments:
			setTabSelection(1);
			break;
		case R.id.shop_commentspic:
			setTabSelection(2);
			break;
		}
	}
}
