/*
 * Signs a merchant in with phone number and password. The login button first checks that the phone
 * is non-empty and has the mobile format, then that the password is non-empty, and then calls
 * passNetWork. passNetWork posts the credentials together with the push device id, saves the first
 * returned record as the UserEntity in shared preferences, and opens a screen chosen by that
 * record's kind and state. Other links open registration or password recovery, or return to code
 * login by finishing this screen.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.Intent;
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
import com.drarevan.merchantcitycar.utils.ExitActivityApplication;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassLoginActivity extends BaseActivity implements View.OnClickListener {

    private Button passloginBtn;
    private TextView setUpShop;
    private ImageView back;
    private ImageView close;
    private TextView to_code_login;
    private EditText userphone;
    private EditText userpassword;
    private TextView findpass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers this screen with ExitActivityApplication, whose exit() the close icon calls.
        ExitActivityApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pass_login_activity);
        setTitle("账号密码登录");
        setLeftBack(R.mipmap.back);
        // The right-hand slot of the title bar holds a close icon. Its view id minecom_search_btn
        // is handled as exit in onClick.
        setRightSearch(R.mipmap.close_activity);
        initView();
    }

    private void initView() {
        userphone = (EditText) findViewById(R.id.pass_phone);
        userphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userphone.setCursorVisible(true);
            }
        });
        userpassword = (EditText) findViewById(R.id.password_txt);
        findpass = (TextView) findViewById(R.id.find_pass);
        findpass.setOnClickListener(this);
        passloginBtn = (Button) findViewById(R.id.pass_login_btn);
        passloginBtn.setOnClickListener(this);
        to_code_login = (TextView) findViewById(R.id.to_code_login);
        to_code_login.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(this);
        close = (ImageView) findViewById(R.id.minecom_search_btn);
        close.setOnClickListener(this);
        setUpShop = (TextView) findViewById(R.id.pass_upshop);
        setUpShop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.minecom_back_btn:
                finish();
                break;
            // The close icon calls the application-wide exit rather than just finishing this
            // screen.
            case R.id.minecom_search_btn:
                ExitActivityApplication.getInstance().exit();
                break;
            case R.id.pass_login_btn:
                if (TextUtils.isEmpty(userphone.getText().toString())){
                    Toast.makeText(PassLoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }else if (!isMobileNO(userphone.getText().toString())){
                    Toast.makeText(PassLoginActivity.this, "手机格式不正确", Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(userpassword.getText().toString())){
                    Toast.makeText(PassLoginActivity.this,"密码不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    passNetWork();
                }
                break;
            case R.id.to_code_login:
                // Code login is reached by finishing this screen, not by starting a new activity.
                finish();
                break;
            case R.id.pass_upshop:
                Intent intent = new Intent(PassLoginActivity.this, RegistActivity.class);
                startActivity(intent);
                break;
            case R.id.find_pass:
                Intent intent1 = new Intent(PassLoginActivity.this,FindEnterPhoneActivity.class);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
     * "13000000000" matches, while "12000000000" fails at the second digit and "1300000000" is too
     * short.
     */
    public boolean isMobileNO(String mobiles) {
        Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private void passNetWork() {

        Map<String, Object> sendmap1 = new ArrayMap<>();
        sendmap1.put("phone", userphone.getText().toString());
        sendmap1.put("password", userpassword.getText().toString());
        // The push service's device id is sent along with the credentials, and type is always 1.
        sendmap1.put("deviceId", PushServiceFactory.getCloudPushService().getDeviceId());
        sendmap1.put("type", 1);


        BaseNetwork.getInstance().postMultiData("https://www.merchant-portal.example/tcycScript/mineScript/loginByPswd", sendmap1, new BaseNetwork.ResultCallback() {
            @Override
            public void onSuccess(String strRecv, int Code) {
                if (Code == 200) {
                    // toMap runs outside the try, while the JSONObject below is built inside it,
                    // so a malformed body reaching the JSON parse ends up in the catch.
                    Map<String, Object> returnmap = new ArrayMap<>();
                    Map<String, Object> resultMap = JsonManager.getInstance()
                            .toMap(strRecv);
                    try {
                        JSONObject jsonObject = new JSONObject(strRecv);
                        Object errCode = resultMap.get("errCode");
                        String stringCode = String.valueOf(errCode);

                        if (stringCode.equals("0")) {
                            JSONArray resultJsonArray = jsonObject.getJSONArray("data");
                            // Only the first record is used. An empty "data" array throws
                            // JSONException, which is printed, and the user is not signed in.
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
                            // The user is saved before navigating, so the next screen can read it
                            // through SharedPreUtil.getInstance().getUser().
                            SharedPreUtil.getInstance().putUser(user);
                            // Routing: kind "0" with state "1" opens RegistStoreInfoActivity, "2"
                            // opens CheckStatusActivity (both pass state), "3" opens MainActivity,
                            // and "4" opens CheckStatusActivity without the extra. Any other
                            // state, or any kind other than "0" or "1", starts nothing. This
                            // screen stays open in every case.
                            if (kind.equals("0")){
                                if (state.equals("1")){
                                    Intent intent = new Intent(PassLoginActivity.this, RegistStoreInfoActivity.class);
                                    intent.putExtra("state",state);
                                    startActivity(intent);
                                }else if (state.equals("2")){
                                    Intent intent = new Intent(PassLoginActivity.this, CheckStatusActivity.class);
                                    intent.putExtra("state",state);
                                    startActivity(intent);
                                } else if (state.equals("3")){
                                    Intent intent = new Intent(PassLoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }else if (state.equals("4")){
                                    Intent intent = new Intent(PassLoginActivity.this, CheckStatusActivity.class);
                                    startActivity(intent);
                                }
                            }else if (kind.equals("1")){
                                Intent intent = new Intent(PassLoginActivity.this, RegistStoreInfoActivity.class);
                                startActivity(intent);
                            }

                        } else {
                            // A non-zero errCode shows the server's errMsg, as in the other
                            // requests.
                            Toast.makeText(PassLoginActivity.this, String.valueOf(resultMap.get("errMsg")), Toast.LENGTH_SHORT).show();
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
