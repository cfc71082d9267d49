/*
 * Loads the product's comments page by page and shows them in an AutoRefListview through
 * ShopAllcommAdapter. Each request asks the server for up to sennum rows starting at start, using
 * the shop id and type held in GoodsCommentFragment's static fields. Rows parsed from one reply go
 * into listdata and are then appended to savealllist, which the adapter shows; start then moves to
 * the size of savealllist. When the list view asks for more, a short timer hands the next load to
 * a Handler, which calls getdata.
 */
package com.drarevan.merchantcitycar.shopdetails.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.shopdetails.adapter.ShopAllcommAdapter;
import com.drarevan.merchantcitycar.model.ShopCommentsModel;
import com.drarevan.merchantcitycar.view.AutoRefListview;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 店铺商品详情页-店铺评论-ShopAllcommFragment布局
 *
 */
public class ShopAllcommFragment extends Fragment {
	private View allcomment;
	private AutoRefListview shopallcommlistview;
	private String errMsg;
	private ShopAllcommAdapter shopAllcommAdapter;
	private ImageView no_shop_comment;
	private List<ShopCommentsModel> listdata;
	/**
	 * Every row loaded so far, in order; the adapter is given this list, so it grows with each
	 * page.
	 */
	private List<ShopCommentsModel> savealllist = new ArrayList<ShopCommentsModel>();
	private ShopCommentsModel shopCommentsModel;
	/**
	 * Offset of the next page, set to the number of rows shown after each successful reply.
	 */
	private int start = 0;
	/**
	 * Page size; a reply with fewer rows than this is taken as the last page.
	 */
	private int sennum = 10;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		allcomment = inflater.inflate(R.layout.shop_allcomments_fragment, container, false);
		// getdata runs before initView, so listdata is already a new empty list when the adapter
		// is built; its callbacks use the list view, image and adapter that initView assigns.
		getdata();
		initView();
		return allcomment;
	}

	private void getdata() {
		// A fresh list each call holds only this page's rows; the running total lives in
		// savealllist.
		listdata = new ArrayList<>();
		// ****** 全部评论列表****************
		Map<String, Object> sendmap = new ArrayMap<String, Object>();
		sendmap.put("productId", GoodsCommentFragment.shopid);
		sendmap.put("type", GoodsCommentFragment.type);
		// e.g. start 10 with sennum 10 asks for the second page of ten rows.
		sendmap.put("firstNum", start);
		sendmap.put("secondNum", sennum);
		BaseNetwork.getInstance().postMultiData("https://www.shop-host.example/shopScript/findScript/totalEvaluate", sendmap,
		new BaseNetwork.ResultCallback() {
			@Override
			public void onError(IOException e) {
				// A failed request marks the footer as failed; start is unchanged, so the next
				// load asks for the same page.
				shopallcommlistview.loadingFail();
			}

			@Override
			public void onSuccess(String strRecv, int Code) {
				Map<String, Object> map = new ArrayMap<String, Object>();
				map = JsonManager.getInstance().toMap(strRecv);
				// Only HTTP 200 is handled; other codes leave the list and start unchanged.
				if (Code == 200) {
					Object object = null;
					object = map.get("errCode");
					if (String.valueOf(object).equals("0")) {
						JSONArray jsonArray = null;
						try {
							jsonArray = new JSONObject(strRecv).getJSONArray("data");
							if (jsonArray.length() == 0 || jsonArray==null) {
								// 没有数据data
								if (start == 0) {								
									no_shop_comment.setVisibility(View.VISIBLE);//没有数据，显示图片
									shopallcommlistview.hideAddMoreView();
								} else {
									no_shop_comment.setVisibility(View.GONE);//有数据，不显示图片
									shopallcommlistview.showAddMoreView();
									shopallcommlistview.noMoreData();
								}
							}else{
								no_shop_comment.setVisibility(View.GONE);//有数据，不显示图片
								shopallcommlistview.showAddMoreView();
								for (int i = 0; i < jsonArray.length(); i++) {
									List<String> dtat = new ArrayList<String>();
									Map<String, Object> map1 = new ArrayMap<String, Object>();
									// Each element is converted back to a map; every field goes
									// through String.valueOf, so a missing key becomes the text
									// "null".
									map1 = JsonManager.getInstance().toMap(String.valueOf(jsonArray.get(i)));
									shopCommentsModel = new ShopCommentsModel();
									shopCommentsModel.setUsername(String.valueOf(map1.get("nickname")));
									shopCommentsModel.setUserid(String.valueOf(map1.get("userid")));
									shopCommentsModel.setBarNum(String.valueOf(map1.get("score")));
									shopCommentsModel.setUserpicUrl("https://www.shop-host.example/userIcon/" + map1.get("icon"));
									shopCommentsModel.setStrTime(String.valueOf(map1.get("createtime")));
									shopCommentsModel.setCommContents(String.valueOf(map1.get("content")));
									// A missing or null "img", like an empty one, gives no pictures.
									if (map1.get("img") == null || TextUtils.isEmpty(String.valueOf(map1.get("img")))) {
										shopCommentsModel.setImgurlList(null);
									}else{
										// e.g. img "a.jpg,b.jpg" gives two URLs, each with the
										// EvaluationProduct prefix.
										String[] imgurl = String.valueOf(map1.get("img")).split(",");
										String[] imgurl1=new String[imgurl.length];
										for (int m = 0; m < imgurl.length; m++) {										
											imgurl1[m]="https://www.shop-host.example/EvaluationProduct/" + imgurl[m];
										}
										Collections.addAll(dtat, imgurl1);
										shopCommentsModel.setImgurlList(dtat);// 图片url
									}
									listdata.add(shopCommentsModel);
								}	
								
								}
						} catch (JSONException e) {
							// Rows parsed before the error are still kept and appended below.
							e.printStackTrace();
						}
						savealllist.addAll(listdata);
						shopAllcommAdapter.updateListView(savealllist);
						// e.g. a first page of 3 rows hides the footer, a later page of 4 marks no
						// more data, and a full page of 10 calls loadComplete so another load can
						// follow.
						if (listdata.size() < sennum) {
							if (start == 0) {
								shopallcommlistview.hideAddMoreView();
							} else {
								shopallcommlistview.showAddMoreView();
								shopallcommlistview.noMoreData();
							}
						} else {
							shopallcommlistview.loadComplete();
						}
						// e.g. after pages of 10 and 4 rows, start becomes 14.
						start = savealllist.size();
					} else if (getActivity() != null) {
						// Shows the server's errMsg only while the fragment is attached.
						Toast.makeText(getActivity(), String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
	}

	private void initView() {
		// 没有评论时显示图片 start
		no_shop_comment = (ImageView) allcomment.findViewById(R.id.no_shop_comment);// 没有评论时显示
		shopAllcommAdapter = new ShopAllcommAdapter(getActivity(), listdata);
		shopallcommlistview = (AutoRefListview) allcomment.findViewById(R.id.shopallcomm_listview);
		shopallcommlistview.setAdapter(shopAllcommAdapter);
		// The footer starts in its no-more-data state before any page arrives.
		shopallcommlistview.noMoreData();
		shopallcommlistview.setCallBack(new AutoRefListview.RefreshCallBack() {
			@Override
			public void onRefreshing() {

				Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// The timer thread only posts a message; the load itself runs through the
						// handler.
						handler.sendEmptyMessage(1);
						timer.cancel();
					}
				};
				// Each refresh makes a new Timer that is cancelled once it has fired; the 500 ms
				// delay comes before the next page is loaded.
				timer.schedule(task, 500);
			}
		});
	}

	/**
	 * Built with no looper argument, so it uses the looper of the thread that creates the
	 * fragment; any message starts a getdata for the next page.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getdata();
		}
	};
}
