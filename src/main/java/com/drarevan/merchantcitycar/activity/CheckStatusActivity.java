/*
 * Shows a shop's review status and the details it submitted, and lets the user either reset the
 * application or view the rejection record. On create it reads the stored user, binds the views,
 * then posts the user's shopId to a status endpoint; the reply fills the text fields and loads the
 * photos into round image views. Two buttons send further requests keyed by the same shopId: one
 * clears the submission after a confirm dialog and moves to RegistStoreInfoActivity, the other
 * fetches the review record and shows it as a toast. Every request handles only an HTTP 200 reply
 * whose errCode renders as "0"; other errCodes toast errMsg.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.lib.colordialog.ColorDialog;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.imageVolley.GifVolley;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.merchantcitycar.view.RoundImageView;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckStatusActivity extends BaseActivity implements View.OnClickListener{
	private TextView check_state,sub_info_time,account_phone,account_storename,account_storeaddress,account_username,account_userphone;
	private RoundImageView face_img,store_icense_img,store_inner_imgone,store_inner_imgtwo,store_inner_imgthree,usercard_img;
	/**
	 * Read from SharedPreUtil in onCreate; its shopId is the only parameter of all three requests,
	 * so it must be set before any of them runs.
	 */
	private UserEntity user;
	private TextView again_submit,look_result;
	/**
	 * Filled only by getShopCheckRecord from the reply's data.resion and data.record_time, and
	 * shown together in a toast.
	 */
	private String refuseInfo,refuseInfotime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The status bar color is set before super.onCreate and the content view.
		StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR,0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_status_activity);
		setTitle("申请记录");
		user = SharedPreUtil.getInstance().getUser();
		initView();
		getCkeckState();
	}
	
	private void initView(){
		check_state = (TextView) findViewById(R.id.check_state);
		sub_info_time = (TextView) findViewById(R.id.sub_info_time);
		account_phone = (TextView) findViewById(R.id.account_phone);
		account_storename = (TextView) findViewById(R.id.account_storename);
	    account_storeaddress = (TextView) findViewById(R.id.account_storeaddress);
		account_username = (TextView) findViewById(R.id.account_username);
		account_userphone = (TextView) findViewById(R.id.account_userphone);
		face_img = (RoundImageView) findViewById(R.id.face_img);
		store_inner_imgone = (RoundImageView) findViewById(R.id.store_inner_imgone);
		store_inner_imgtwo = (RoundImageView) findViewById(R.id.store_inner_imgtwo);
		store_inner_imgthree = (RoundImageView) findViewById(R.id.store_inner_imgthree);
		usercard_img = (RoundImageView) findViewById(R.id.usercard_img);
		store_icense_img = (RoundImageView) findViewById(R.id.store_icense_img);
		again_submit = (TextView) findViewById(R.id.again_submit);
		again_submit.setOnClickListener(this);
		look_result = (TextView) findViewById(R.id.look_result);
		look_result.setOnClickListener(this);
	}

     
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.again_submit:
			again_subdata();
			break;
		case R.id.look_result:
			getShopCheckRecord();
			break;
		default:
			break;
		}
	}
     
	/**
	 * 重新提交
	 */
	private void again_subdata(){
		// The dialog warns that resubmitting clears all data; the reset request is sent only from
		// the negative button.
		ColorDialog dialog = new ColorDialog(CheckStatusActivity.this);
		dialog.setTitle("提示");
		dialog.setAnimationEnable(true);
		dialog.setContentText("重新提交将会清空所有数据");
		// The positive button, labelled "取消" (cancel), only dismisses the dialog, so nothing is
		// sent.
		dialog.setPositiveListener("取消", new ColorDialog.OnPositiveListener() {
			@Override
			public void onClick(ColorDialog dialog) {
				dialog.dismiss();
			}
		}).setNegativeListener("确定", new ColorDialog.OnNegativeListener() {
			@Override
			public void onClick(ColorDialog dialog) {
				Map<String, Object> sendmap = new ArrayMap<String,Object>();
				sendmap.put("shopId",user.getShopId());
				String url = "https://www.shopserver.example/appScript/shopScript/resetShopState";
				BaseNetwork.getInstance().postMultiData(url, sendmap,new BaseNetwork.ResultCallback() {
					@Override
					public void onSuccess(String strRecv, int Code) {
						// Replies other than HTTP 200 are ignored, and so are network errors,
						// since onError is empty.
						if (Code == 200) {
							Map<String, Object> resultmap = new ArrayMap<String, Object>();
							resultmap = JsonManager.getInstance().toMap(strRecv);
							Object errcode = resultmap.get("errCode");
							// errCode is turned into text before the compare, so success needs a
							// value that prints as exactly "0".
							String result = String.valueOf(errcode);
							if (result.equals("0")) {
								// After a successful reset it opens the store-info form and
								// finishes, so pressing back does not return to the stale status
								// screen.
								Intent intent = new Intent(CheckStatusActivity.this,RegistStoreInfoActivity.class);
								startActivity(intent);
								finish();
							} else {
								Object errmsg = resultmap.get("errMsg");
								Toast.makeText(CheckStatusActivity.this, String.valueOf(errmsg), Toast.LENGTH_SHORT).show();
							}
						}
					}		
					@Override
					public void onError(IOException e) {	
					}
				});
			}
		}).show();
	}
	
	/**
	 * 查看审核结果
	 */
	private void getShopCheckRecord(){
		Map<String, Object> sendmap = new ArrayMap<String,Object>();
		sendmap.put("shopId",user.getShopId());
		String url = "https://www.shopserver.example/appScript/shopScript/getShopCheckRecord";
		BaseNetwork.getInstance().postMultiData(url, sendmap,new BaseNetwork.ResultCallback() {
			@Override
			public void onSuccess(String strRecv, int Code) {
				if (Code == 200) {
					Map<String, Object> resultmap = new ArrayMap<String, Object>();
					resultmap = JsonManager.getInstance().toMap(strRecv);
					
					Object errcode = resultmap.get("errCode");
					String result = String.valueOf(errcode);
					if (result.equals("0")) {
						try {
							// Both keys are read with getString, so a missing "resion" or
							// "record_time" throws and skips the remaining assignments.
							JSONObject jsonObj = new JSONObject(strRecv).getJSONObject("data");
							refuseInfo = jsonObj.getString("resion");
							refuseInfotime = jsonObj.getString("record_time");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The toast runs even when parsing threw, and then shows whatever the two
						// fields already held: null on a first call, or the earlier record.
						Toast.makeText(CheckStatusActivity.this,refuseInfotime+refuseInfo, Toast.LENGTH_SHORT).show();
					} else {
						Object errmsg = resultmap.get("errMsg");
						Toast.makeText(CheckStatusActivity.this, String.valueOf(errmsg), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onError(IOException e) {
				
			}
		});
	}
	
	/**
	 * 获取审核状态
	 */
	private void getCkeckState(){
		Map<String, Object> sendmap = new ArrayMap<String,Object>();
		sendmap.put("shopId",user.getShopId());
		String url = "https://www.shopserver.example/appScript/shopScript/getShopVerState";
		BaseNetwork.getInstance().postMultiData(url, sendmap,new BaseNetwork.ResultCallback() {			
			@Override
			public void onSuccess(String strRecv, int Code) {
				if (Code == 200) {
					Map<String, Object> resultmap = new ArrayMap<String, Object>();
					resultmap = JsonManager.getInstance().toMap(strRecv);
					Object errcode = resultmap.get("errCode");
					String result = String.valueOf(errcode);
					if (result.equals("0")) {
						try {
							JSONObject jsonObj = new JSONObject(strRecv).getJSONObject("data");
							// A state of "2" shows "正在审核" (under review) and hides the result
							// button; every other state shows "审核拒绝" (rejected) and makes the
							// button visible, so the record can only be opened for a rejected
							// shop.
							if(jsonObj.getString("state").equals("2")){
								check_state.setText("正在审核");
								look_result.setVisibility(View.GONE);
							}else{
								check_state.setText("审核拒绝");
								look_result.setVisibility(View.VISIBLE);
							}
							
							// Each getString throws on a missing key, and the catch then leaves
							// every later field and image as it was.
							sub_info_time.setText(jsonObj.getString("shenheTime"));
							account_phone.setText(jsonObj.getString("phone"));
							account_storename.setText(jsonObj.getString("shopName"));
							account_storeaddress.setText(jsonObj.getString("address"));
							account_username.setText(jsonObj.getString("contacts"));
							account_userphone.setText(jsonObj.getString("con_phone"));
							
							// Each image URL is the fixed ShopImg base path with the file name
							// from the reply appended.
							GifVolley.with(CheckStatusActivity.this).getImageLoader().load("https://www.shopserver.example/ShopImg/"+jsonObj.getString("facePhoto")).into(face_img);
							GifVolley.with(CheckStatusActivity.this).getImageLoader().load("https://www.shopserver.example/ShopImg/"+jsonObj.getString("idPhoto")).into(usercard_img);
							// shopPhoto holds up to three comma-separated names. For example
							// "a.jpg,b.jpg" splits into two entries, which load the first two
							// interior views; the third view is left untouched. split always
							// returns at least one element, so index 0 exists.
							String[] imgname =jsonObj.getString("shopPhoto").split(",");
							GifVolley.with(CheckStatusActivity.this).getImageLoader().load("https://www.shopserver.example/ShopImg/"+imgname[0]).into(store_inner_imgone);
						    if (imgname.length > 1) GifVolley.with(CheckStatusActivity.this).getImageLoader().load("https://www.shopserver.example/ShopImg/"+imgname[1]).into(store_inner_imgtwo);
							if (imgname.length > 2) GifVolley.with(CheckStatusActivity.this).getImageLoader().load("https://www.shopserver.example/ShopImg/"+imgname[2]).into(store_inner_imgthree);
						    GifVolley.with(CheckStatusActivity.this).getImageLoader().load("https://www.shopserver.example/ShopImg/"+jsonObj.getString("liscensePhoto")).into(store_icense_img);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Object errmsg = resultmap.get("errMsg");
						Toast.makeText(CheckStatusActivity.this, String.valueOf(errmsg), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onError(IOException e) {
				
			}
		});
         
	}
}
