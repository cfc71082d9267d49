/*
 * Logs a merchant in with a phone number and an SMS verification code, then routes them by the
 * account's kind and state. A stored user whose state is "3" skips the form and goes straight to
 * MainActivity. The send-code button checks the number, posts it to the verify-code endpoint and
 * starts its countdown. The login button checks the number and code, then codeNetWork posts them
 * with the push device id. On success it saves a UserEntity through SharedPreUtil, which later
 * screens read, and opens the screen that matches the account's kind and state. Links open
 * password login and shop registration.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.merchantcitycar.view.CountdownButton;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CodeLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText userphEdit,codeEdit;
    private Button codeBtn;
    private CountdownButton sendCodeBtn;
    private ImageView back;
    private TextView toPassLogin,setUpShop;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR,0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_login_activity);
		setLeftBack(R.mipmap.back);
		SharedPreUtil.initSharedPreference(getApplicationContext());
		setTitle("验证码登录");
		initView();
	}
	
	private void initView(){
		UserEntity user = SharedPreUtil.getInstance().getUser();
		// The isEmpty check runs first so a user with no state skips the equals call. When the
		// stored state is "3" the login form is skipped; finish() does not return, so the
		// remaining view setup still runs.
		if(!TextUtils.isEmpty(user.getState()) && user.getState().equals("3")){
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
		}
		userphEdit = (EditText) findViewById(R.id.user_phone_txt);
		codeEdit = (EditText) findViewById(R.id.code_edit_text);
	    // The cursor is shown only after the phone field is tapped.
	    userphEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userphEdit.setCursorVisible(true);
			}
		
		});
		sendCodeBtn = (CountdownButton) findViewById(R.id.sendcode_timer);
		sendCodeBtn.setOnClickListener(this);
		codeBtn = (Button) findViewById(R.id.code_login_btn);
		codeBtn.setOnClickListener(this);
		toPassLogin = (TextView) findViewById(R.id.to_pass_login);
		// This underlines the password-login link; anti-aliasing keeps the underlined text smooth.
		toPassLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		toPassLogin.getPaint().setAntiAlias(true);
		toPassLogin.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.minecom_back_btn);
		back.setOnClickListener(this);
		setUpShop = (TextView) findViewById(R.id.code_upshop);
		setUpShop.setOnClickListener(this);
	}

	/**
	 * Accepts exactly 11 digits that start with 1 and have 3 to 9 as the second digit. For
	 * example, an 11-digit string starting "15" passes, while one starting "12" or one that is 10
	 * digits long fails.
	 */
	public boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.sendcode_timer:
			if (TextUtils.isEmpty(userphEdit.getText().toString())) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (!isMobileNO(userphEdit.getText().toString())) {
				Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
				return;
			} else {
				Map<String, Object> sendmap = new ArrayMap<String,Object>();
				sendmap.put("phone",userphEdit.getText().toString());
				String url = "https://www.shopserver.example/appScript/mineScript/getVerifyCode";
				BaseNetwork.getInstance().postMultiData(url, sendmap,new BaseNetwork.ResultCallback() {
					@Override
					public void onSuccess(String strRecv, int Code) {
						if (Code == 200) {
							Map<String, Object> resultmap = new ArrayMap<String, Object>();
							resultmap = JsonManager.getInstance().toMap(strRecv);
							// The success toast appears only when the reply's data field equals
							// "0"; any other reply passes without a message.
							if(resultmap.get("data").equals("0")){
								Toast.makeText(CodeLoginActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onError(IOException e) {	
					}
				});			
			}			
			// The countdown starts as soon as the request is sent, not when the reply arrives, so
			// it also runs if sending fails.
			sendCodeBtn.start();
			break;
		case R.id.code_login_btn:
			if (TextUtils.isEmpty(userphEdit.getText().toString())) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			 else if (!isMobileNO(userphEdit.getText().toString())) {
				Toast.makeText(CodeLoginActivity.this, "手机格式不正确", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(codeEdit.getText().toString())) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else {
				codeNetWork();
			}
			break;
		case R.id.to_pass_login:
			Intent intent = new Intent(this, PassLoginActivity.class);
			startActivity(intent);
			break;
		case R.id.code_upshop:
			Intent intent1 = new Intent(this, RegistActivity.class);
			startActivity(intent1);
			break;
		case R.id.minecom_back_btn:
			finish();
			break;
		default:
			break;
		}
		
	}
    
	private void codeNetWork(){
		Map<String, Object> sendmap = new ArrayMap<String,Object>();
		sendmap.put("phone",userphEdit.getText().toString());
		sendmap.put("code",codeEdit.getText().toString());
		sendmap.put("deviceId",	PushServiceFactory.getCloudPushService().getDeviceId());
		sendmap.put("type",1);
		String url = "https://www.shopserver.example/appScript/mineScript/loginAndRegister";
		BaseNetwork.getInstance().postMultiData(url, sendmap,new BaseNetwork.ResultCallback() {

			@Override
			public void onSuccess(String strRecv, int Code) {
				if (Code == 200) {
					Map<String, Object> resultmap = new ArrayMap<String, Object>();
					resultmap = JsonManager.getInstance().toMap(strRecv);
					try {
						JSONObject jsonObject = new JSONObject(strRecv);
						Object errcode = resultmap.get("errCode");
						String resultcode = String.valueOf(errcode);
						if (resultcode.equals("0")) {
							// Only the first object of the data array is read, and every field is
							// fetched with getString, so a missing key throws before the user is
							// saved.
							JSONArray resultJsonArray = jsonObject.getJSONArray("data");				
							JSONObject resultJsonObject = resultJsonArray.getJSONObject(0);
							String kind = resultJsonObject.getString("kind");
							String id = resultJsonObject.getString("merchantId");
							String state = resultJsonObject.getString("state");
							String phone = resultJsonObject.getString("phone");
							String ShopId = resultJsonObject.getString("shopId");
							UserEntity user = new UserEntity();
							user.setKind(kind);
							user.setMerchantId(id);
							user.setShopId(ShopId);
							user.setState(state);
							user.setUserphone(phone);
							// The user is stored before any navigation, because the next screen
							// reads it back; CheckStatusActivity, for example, takes its shopId
							// from it.
							SharedPreUtil.getInstance().putUser(user);							
							// With kind "0", state "1" opens the store form, states "2" and "4"
							// open the status screen, and "3" opens the main screen. With kind "1"
							// the store form opens. Any other combination saves the user but stays
							// on this screen. This screen is never finished here, so back returns
							// to the login form.
							if (kind.equals("0")) {
								if (state.equals("1")) {
									Intent intent1 = new Intent(CodeLoginActivity.this,RegistStoreInfoActivity.class);
									intent1.putExtra("state", state);
									startActivity(intent1);
								} else if (state.equals("2")) {
									Intent intent2 = new Intent(CodeLoginActivity.this,CheckStatusActivity.class);
									intent2.putExtra("state", state);
									startActivity(intent2);
								} else if (state.equals("3")) {
									Intent intent3 = new Intent(CodeLoginActivity.this,MainActivity.class);	
									startActivity(intent3);
								}else if(state.equals("4")){
									Intent intent4 = new Intent(CodeLoginActivity.this,CheckStatusActivity.class);	
									startActivity(intent4);
								}
							} else if (kind.equals("1")) {
								Intent intent1 = new Intent(CodeLoginActivity.this,RegistStoreInfoActivity.class);
								startActivity(intent1);
							}
						} else {
							// A non-"0" errCode shows the server's errMsg. A JSON failure is only
							// printed, and no message is shown.
							Object errmsg = resultmap.get("errMsg");
							Toast.makeText(CodeLoginActivity.this, String.valueOf(errmsg), Toast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}

			@Override
			public void onError(IOException e) {
				
			}
			
		});       
}
}
