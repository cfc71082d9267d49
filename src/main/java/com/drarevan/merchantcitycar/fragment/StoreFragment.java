/*
 * Shows the store management page: it fetches the shop's summary from the backend and fills in
 * cash and follower totals, store name, rating, comment count, a masked phone number, password
 * state and whether a newer version exists. Each tappable row opens the matching activity, while
 * the password, update and logout rows first go through a ColorDialog. getBasicData runs when the
 * view is created, on every resume and whenever the fragment is shown again. Its response sets the
 * version field and the password label that onClick later reads. Password screens report back
 * through onActivityResult with request codes 1 and 3.
 */
package com.drarevan.merchantcitycar.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.lib.colordialog.ColorDialog;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.activity.AboutUsActivity;
import com.drarevan.merchantcitycar.activity.AdviceFeedbackActivity;
import com.drarevan.merchantcitycar.activity.ChangePassWordActivity;
import com.drarevan.merchantcitycar.activity.ChangePhoneActivity;
import com.drarevan.merchantcitycar.activity.CodeLoginActivity;
import com.drarevan.merchantcitycar.activity.FirstSetPassActivity;
import com.drarevan.merchantcitycar.activity.NewAddpernumActivity;
import com.drarevan.merchantcitycar.activity.SaleActiviteActivity;
import com.drarevan.merchantcitycar.activity.SerciceManagerActivity;
import com.drarevan.merchantcitycar.activity.StoreCommentActivity;
import com.drarevan.merchantcitycar.activity.StoreFitmentActivity;
import com.drarevan.merchantcitycar.activity.TodayAttentionActivity;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.download.DownLoadUtils;
import com.drarevan.merchantcitycar.download.DownloadApk;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.AppConstants;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment extends Fragment implements View.OnClickListener{
	private View storeLayout;
	private TextView title,userphone,userpass;
	private RelativeLayout feed_back;//建议反馈按钮
	private RelativeLayout about_us;//关于我们按钮
	private RelativeLayout check_update;//检查更新按钮
	private RelativeLayout userphoneRel; //绑定手机号
	private RelativeLayout userpassRel;//获取更改密码
	private RelativeLayout store_comment_rl;//门店评论按钮
	private RelativeLayout store_fit_rlbtn;//门店装修按钮
	private RelativeLayout saleactivite_manager;//优惠活动按钮
	private RelativeLayout service_manager_btn;//服务管理按钮
	private LinearLayout today_price,today_attion;//今日关注金额，今日关注人数
	private RelativeLayout log_out;//退出登录
	private TextView today_allprice,today_allperson,all_price,all_person;//今日总金额，今日总人数，总金额，总人数
	private TextView userphone_text,userpass_text;//用户电话
	private UserEntity user;
	private TextView store_nametxt;//门店名称
	private TextView store_bar_num;//门店评分
	private TextView comment_num;//多少评论
	private ImageView check_update_pic;//检查更新图片,若有新版本出现新图标
	private RatingBar store_detal_ratingbar;//门店评分星级
	/**
	 * Set only from a successful shop-info response; compared with AppConstants.APP_VERSION both
	 * to toggle the update icon and when the update row is tapped.
	 */
	private String version;//最新版本
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		storeLayout = inflater.inflate(R.layout.fragment_store, container, false);
		// Must run before getBasicData, which reads the saved user through
		// SharedPreUtil.getInstance().
		SharedPreUtil.initSharedPreference(getActivity());//初始化本地化文件
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// fragment's life.
		DownloadApk.registerBroadcast(getActivity());//注册广播
		DownloadApk.removeFile(getActivity());//删除原有文件
		initView();
		// The first fetch; onResume fetches again, so the page is requested twice when it is first
		// shown.
		getBasicData();
		return storeLayout;
	}

	/**
	 * 初始化控件及监听器
	 */
	private void initView() {
		title = (TextView) storeLayout.findViewById(R.id.minecom_title_name);
		title.setText("门店管理");
		title.setVisibility(View.VISIBLE);

		feed_back = (RelativeLayout) storeLayout.findViewById(R.id.feed_back);
		about_us = (RelativeLayout) storeLayout.findViewById(R.id.about_us);
		check_update = (RelativeLayout) storeLayout.findViewById(R.id.check_update);
		feed_back.setOnClickListener(this);
		about_us.setOnClickListener(this);
		check_update.setOnClickListener(this);
		
		userphoneRel = (RelativeLayout) storeLayout.findViewById(R.id.user_phone);
		// userphone and userpass use the same ids as userphone_text and userpass_text below, so
		// each pair points to one view, and the password label written by getBasicData is what
		// onClick tests.
		userphone = (TextView) storeLayout.findViewById(R.id.userphone_text);
    	userphoneRel.setOnClickListener(this);
		
		userpassRel = (RelativeLayout) storeLayout.findViewById(R.id.user_password);
		userpass = (TextView) storeLayout.findViewById(R.id.userpass_text);
    	userpassRel.setOnClickListener(this);
		
		store_comment_rl = (RelativeLayout) storeLayout.findViewById(R.id.store_comment_rl);
		store_comment_rl.setOnClickListener(this);
		
		store_fit_rlbtn = (RelativeLayout) storeLayout.findViewById(R.id.store_fit_rlbtn);
		store_fit_rlbtn.setOnClickListener(this);
		
		saleactivite_manager = (RelativeLayout) storeLayout.findViewById(R.id.saleactivite_manager);
		saleactivite_manager.setOnClickListener(this);
		
		service_manager_btn = (RelativeLayout) storeLayout.findViewById(R.id.service_manager_btn);
		service_manager_btn.setOnClickListener(this);
		
		today_price = (LinearLayout) storeLayout.findViewById(R.id.today_price);
		today_price.setOnClickListener(this);
		
		today_attion = (LinearLayout) storeLayout.findViewById(R.id.today_attion);
		today_attion.setOnClickListener(this);
		
		log_out = (RelativeLayout) storeLayout.findViewById(R.id.log_out);
		log_out.setOnClickListener(this);
		
		today_allprice = (TextView) storeLayout.findViewById(R.id.today_allprice);
		today_allperson = (TextView) storeLayout.findViewById(R.id.today_allperson);
		all_price = (TextView) storeLayout.findViewById(R.id.all_price);
		all_person = (TextView) storeLayout.findViewById(R.id.all_person);
		
		store_nametxt = (TextView) storeLayout.findViewById(R.id.store_nametxt);
		store_bar_num = (TextView) storeLayout.findViewById(R.id.store_bar_num);
		comment_num = (TextView) storeLayout.findViewById(R.id.comment_num);
		
		
		userphone_text = (TextView) storeLayout.findViewById(R.id.userphone_text);
		userpass_text = (TextView) storeLayout.findViewById(R.id.userpass_text);
		
		check_update_pic = (ImageView) storeLayout.findViewById(R.id.check_update_pic);
		store_detal_ratingbar = (RatingBar) storeLayout.findViewById(R.id.store_detal_ratingbar);
	}
	private String phone; //手机号码
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	 		case R.id.today_price:
	 			Intent todayAttentionIntent=new Intent(getActivity(),TodayAttentionActivity.class);
	 			startActivity(todayAttentionIntent);
				break;
				
	 		case R.id.today_attion:
	 			Intent newAddpernumIntent=new Intent(getActivity(),NewAddpernumActivity.class);
	 			startActivity(newAddpernumIntent);
				break;
				
	 		case R.id.store_comment_rl:
	 			Intent storeCommentIntent=new Intent(getActivity(),StoreCommentActivity.class);
	 			startActivity(storeCommentIntent);
				break;
				
	 		case R.id.store_fit_rlbtn: //门店装修
	 			Intent storeFitmentIntent=new Intent(getActivity(),StoreFitmentActivity.class);
	 			startActivity(storeFitmentIntent);
				break;
				
	 		case R.id.service_manager_btn: //门店服务管理   服务管理
	 			Intent serviceManagerIntent =new Intent(getActivity(),SerciceManagerActivity.class);
	 			startActivity(serviceManagerIntent);
				break;
				
	 		case R.id.saleactivite_manager: //活动管理
	 			Intent saleActiviteIntent=new Intent(getActivity(),SaleActiviteActivity.class);
	 			startActivity(saleActiviteIntent);
				break;
				
			case R.id.user_phone: //用户信息中的手机号码
				Intent changePhoneIntent=new Intent(getActivity(),ChangePhoneActivity.class);
				startActivity(changePhoneIntent);
				break;
				
			case R.id.user_password:
				// The label reads 未设置 only when the server reported codeState 0;
				// FirstSetPassActivity's answer comes back as request 1 in onActivityResult.
				if(userpass.getText().toString().equals("未设置")){
					Intent firstSetPassIntent=new Intent(getActivity(),FirstSetPassActivity.class);
					startActivityForResult(firstSetPassIntent, 1);//设置后刷新此页面
				}				
				//密码为空时确认后发送验证码重设密码
				if(TextUtils.isEmpty(userpass.getText().toString())){
					
					// An empty label means a password is already set; confirming this dialog calls
					// setNewPassWord.
					final ColorDialog dialog = new ColorDialog(getActivity());

					dialog.setTitle("提示");
					dialog.setAnimationEnable(true);
					dialog.setContentText("将会向你注册手机号发送验证码");
					// The positive button carries the cancel label and only dismisses; the
					// negative button carries the confirm label and does the work, and the other
					// dialogs below follow the same layout.
					dialog.setPositiveListener("取消", new ColorDialog.OnPositiveListener() {
						@Override
						public void onClick(ColorDialog dialog) {
							dialog.dismiss();
						}
					}).setNegativeListener("确定", new ColorDialog.OnNegativeListener() {
						@Override
						public void onClick(ColorDialog dialog) {
							setNewPassWord();
							dialog.dismiss();
						}
					}).show();
				}
				break;
				
			case R.id.feed_back://意见反馈
				Intent feedbackIntent = new Intent(getActivity(),AdviceFeedbackActivity.class);
				startActivity(feedbackIntent);
				break;
			case R.id.about_us: //关于我们
				Intent aboutUsIntent = new Intent(getActivity(),AboutUsActivity.class);
				startActivity(aboutUsIntent);
				break;
			case R.id.check_update: //检查更新
				// Equal strings mean the app already runs the reported version, so only a toast is
				// shown.
				if(AppConstants.APP_VERSION.equals(version)){ //相同版本
					Toast.makeText(getActivity(), "尚未发现新版本", Toast.LENGTH_SHORT).show();
				}else{
					final ColorDialog dialog = new ColorDialog(getActivity());

					dialog.setTitle("提示");
					dialog.setAnimationEnable(true);
					dialog.setContentText("发现新版本("+version+")");
					dialog.setPositiveListener("以后再说", new ColorDialog.OnPositiveListener() {
						@Override
						public void onClick(ColorDialog dialog) {
							dialog.dismiss();
						}
					}).setNegativeListener("立即更新", new ColorDialog.OnNegativeListener() {
						@Override
						public void onClick(ColorDialog dialog) {
							// 调用系统下载器下载
							if(DownLoadUtils.getInstance(getActivity().getApplicationContext()).canDownload()){
								// Starts the download with the application context rather than the
								// Activity.
								DownloadApk.downloadApk(getActivity().getApplicationContext(), "https://www.carshop.example/apk/merchant-1.0.3.apk", "好店助手商家端更新", "好店助手商家");
								
							}else{
								// When DownLoadUtils reports that downloading is not possible, the
								// user is sent to the system download manager instead.
								DownLoadUtils.getInstance(getActivity().getApplicationContext()).skipToDownloadManager();
							}
							dialog.dismiss();
						}
					}).show();
				}
				
				break;
			case R.id.log_out: //退出登录
				final ColorDialog dialog = new ColorDialog(getActivity());
				dialog.setTitle("提示");
				dialog.setAnimationEnable(true);
				dialog.setContentText("确认退出当前用户吗？");
				dialog.setPositiveListener("取消", new ColorDialog.OnPositiveListener() {
					@Override
					public void onClick(ColorDialog dialog) {
						dialog.dismiss();
					}
				}).setNegativeListener("确定", new ColorDialog.OnNegativeListener() {
					@Override
					public void onClick(ColorDialog dialog) {
						SharedPreUtil.getInstance().DeleteUser(); //清空以前的用户信息
						
						Intent loginIntent = new Intent(getActivity(),CodeLoginActivity.class);
			        	startActivity(loginIntent);
						dialog.dismiss();
						// Finishing the host activity removes it from the back stack, so pressing
						// back on the login screen does not return here.
						getActivity().finish();
					}
				}).show();
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 with result 2 comes from FirstSetPassActivity and request 3 with result 4 from
		// ChangePassWordActivity; both carry the new label text in the result extra, and any other
		// pair leaves the label unchanged.
		switch (requestCode) {
		case 1:
			if(resultCode==2){				
				userpass.setText(data.getStringExtra("result"));
			}
			break;
		case 3:
			if(resultCode==4){				
				userpass.setText(data.getStringExtra("result"));
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		DownloadApk.unregisterBroadcast(getActivity());//解除广播;
	}
	private String firstStr;
	private String lastStr;
	/**
	 * 请求数据显示
	 */
	private void getBasicData() {
		// Reads the stored user on every call, so shopId follows whichever merchant is currently
		// saved, and setNewPassWord reuses this field.
		this.user = SharedPreUtil.getInstance().getUser();
		Map<String,Object> sendmap = new ArrayMap<String, Object>();
		sendmap.put("shopId", user.getShopId());
		BaseNetwork.getInstance().postMultiData("https://www.carshop.example/script/shopScript/getShopInfo",sendmap,new BaseNetwork.ResultCallback() {

			// Network failures are ignored, leaving whatever the views showed before.
			@Override
			public void onError(IOException e) {
			}

			@Override
			public void onSuccess(String strRecv, int Code) {
				System.out.println("##############################"+strRecv);
				// Only HTTP 200 with errCode 0 updates the page; errCode is compared as text
				// through String.valueOf, and any other errCode shows errMsg in a toast.
				if(Code==200){
					Map<String,Object> map = new ArrayMap<String,Object>();
					map = JsonManager.getInstance().toMap(strRecv); 
					Object object = map.get("errCode");
					if(String.valueOf(object).equals("0")){//请求数据成功
						try {
					    	// Each getString throws JSONException when its key is missing, which
					    	// skips every later field in this block while fields already set keep
					    	// their new values.
					    	JSONObject jsonObj = new JSONObject(strRecv).getJSONObject("data");
							today_allprice.setText("¥"+jsonObj.getString("day_cash")); //今日金额
							today_allperson.setText(jsonObj.getString("atten_day")); //今日总人数
							all_price.setText("¥"+jsonObj.getString("total_cash")); //总金额
							all_person.setText(jsonObj.getString("atten_total")); //总人数
							
							store_nametxt.setText(jsonObj.getString("shopName")); //门店名称
							store_bar_num.setText(jsonObj.getString("sorce")+"分"); //门店评分
							
							// optDouble falls back to 0 when the value is absent or not numeric; a
							// score of 4.5 asks the rating bar for four and a half stars, subject
							// to its step size.
							float score = (float) jsonObj.optDouble("sorce", 0); //未评分的新店可能不给数字，按0分
							store_detal_ratingbar.setRating(score);  //门店评分星级
							comment_num.setText(jsonObj.getString("eva")+"条评论"); //总评论
							
							String ph=jsonObj.getString("phone");
							// Keeps characters 0–2 and everything from index 7 on, so an 11-digit
							// number shows its first three digits, four stars, then its last four;
							// a number shorter than 7 characters makes substring throw.
							String firstPart=ph.substring(0, 3);
							String lastPart=ph.substring(7,ph.length());
							userphone_text.setText(firstPart+"****"+lastPart); //手机号中间四位隐藏
							
							// codeState 0 means no password yet; the empty label in the other case
							// sends a password tap to the reset dialog in onClick.
							if(jsonObj.getString("codeState").equals("0")){
								userpass_text.setText("未设置");
							}else{
								userpass_text.setText("");
							}
							
							version=jsonObj.getString("version");
							
							//判断版本是否最新若为最新版本则隐藏检查更新提示图标，若不为最新版本则显示图标
							if(AppConstants.APP_VERSION.equals(version)){
				    			check_update_pic.setVisibility(View.GONE);
				    		}else{
				    			check_update_pic.setVisibility(View.VISIBLE);
				    		}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(getActivity(), String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
	}
	
	/***
	 *                       重设密码
	 */
	private void setNewPassWord() {
		Map<String, Object> sendmap = new ArrayMap<String, Object>();
		// user has always been loaded by getBasicData in onCreateView before any dialog can be
		// confirmed.
		sendmap.put("merchantId",user.getMerchantId()); // 商家的id
	
		BaseNetwork.getInstance().postMultiData("https://www.carshop.example/script/userScript/regainPasswordOne", sendmap,new BaseNetwork.ResultCallback() {
					@Override
					public void onError(IOException e) {
					}

					@Override
					public void onSuccess(String strRecv, int Code) {
						if (Code == 200) {
							Map<String, Object> map = new ArrayMap<String, Object>();
							map = JsonManager.getInstance().toMap(strRecv);
							Object object = map.get("errCode");
							if (String.valueOf(object).equals("0")) {// 请求数据成功
								Map<String, Object> dataMap = new ArrayMap<String, Object>();
								// The data field is turned back into text and parsed again to read
								// the phone number the server returns.
								dataMap = JsonManager
										.getInstance()
										.toMap(String.valueOf(map.get("data")));
								String phone = String.valueOf(dataMap.get("phone"));//手机号码
								
								Intent changePassWordIntent=new Intent(getActivity(), ChangePassWordActivity.class);
								changePassWordIntent.putExtra("ph",phone);
								
								// Request code 3 matches the onActivityResult branch that accepts
								// result 4 and updates the password label.
								startActivityForResult(changePassWordIntent, 3);//设置后刷新此页面
								
							} else {
								Toast.makeText(getActivity(),
										String.valueOf(map.get("errMsg")),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		
	}
	
	//fragment重新显示时刷新数据
		@Override
		public void onHiddenChanged(boolean hidden) {
			super.onHiddenChanged(hidden);
			// A fragment switched with hide and show stays resumed, so onResume does not fire
			// again; this refresh covers that case.
			if(!hidden){
				getBasicData(); //再次访问后台接收数据并显示
			}
		}
		@Override
		public void onResume() {
			super.onResume();
			getBasicData();
		}
}
