/*
 * Registers or signs in a merchant with a phone number and an SMS code. The send-code button
 * validates the number and asks the ifRegist endpoint about it. On errCode 0 it requests a code
 * and starts the countdown. The next button validates the number and code, then posts them with
 * the push device id to loginAndRegister. A successful reply is saved as the current UserEntity,
 * and its kind and state pick the next screen. Both paths read the same phone field and use the
 * same isMobileNO check.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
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

public class RegistActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView nextBtn;
    private EditText phoneEdit;
    private EditText codeEdit;
    /**
     * Countdown shown after a code is requested; it is also the send-code button.
     */
    private CountdownButton countdownButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_activity);
        setLeftBack(R.mipmap.back);
        setTitle("注册账号");
        // Only wires up the views; nothing is sent until a button is pressed.
        initView();
    }

    private void initView() {
        phoneEdit = (EditText) findViewById(R.id.regist_user_phone_txt);
        codeEdit = (EditText) findViewById(R.id.regist_code_edit_text);
        countdownButton = (CountdownButton) findViewById(R.id.regist_sendcode_timer);
        countdownButton.setOnClickListener(this);
        nextBtn = (TextView) findViewById(R.id.regist_next);
        nextBtn.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // One handler serves all three clickable views, told apart by view id.
        switch (view.getId()) {
            case R.id.minecom_back_btn:
                finish();
                break;
            case R.id.regist_sendcode_timer:
                // The empty check comes first, so an empty field gets the empty-number message
                // rather than the format message.
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    Toast.makeText(RegistActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (!isMobileNO(phoneEdit.getText().toString())) {
                    Toast.makeText(RegistActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only with a number that isMobileNO accepts.
                    cheeckPhone();
                }
                break;
            case R.id.regist_next:
                if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
                    Toast.makeText(RegistActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (!isMobileNO(phoneEdit.getText().toString())) {
                    Toast.makeText(RegistActivity.this, "手机格式不正确", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(codeEdit.getText().toString())) {
                    Toast.makeText(RegistActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    codeNetWork();
                }
                break;
        }
    }

    /**
     * Two chained requests. ifRegist is sent first, and the getVerifyCode request is sent from
     * inside its callback only when ifRegist answers errCode 0.
     */
    private void cheeckPhone() {
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("phone", phoneEdit.getText().toString());
        BaseNetwork.getInstance().postMultiData("https://www.merchant-portal.example/tcycScript/userScript/ifRegist", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {

            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                // Replies with any other HTTP code are ignored.
                if (Code == 200) {
                    Map<String, Object> map = new ArrayMap<String, Object>();
                    JsonManager jsonManager = JsonManager.getInstance();
                    map = jsonManager.toMap(strRecv);
                    try {
                        JSONObject jsonObject = new JSONObject(strRecv);
                        Object object = map.get("errCode");
                        // A nonzero or missing errCode (a missing one becomes "null") shows errMsg
                        // and sends no code request.
                        if (String.valueOf(object).equals("0")) {
                            Map<String, Object> sendmap = new ArrayMap<>();
                            // The number is read from the field again at reply time, so an edit
                            // made while ifRegist was pending is what gets sent.
                            sendmap.put("phone", phoneEdit.getText().toString());
                            BaseNetwork.getInstance().postMultiData("https://www.merchant-portal.example/tcycScript/mineScript/getVerifyCode", sendmap, new BaseNetwork.ResultCallback() {
                                @Override
                                public void onError(IOException e) {

                                }

                                @Override
                                public void onSuccess(String strRecv, int Code) {
                                    if (Code == 200) {
                                        Map<String, Object> map = new ArrayMap<String, Object>();
                                        JsonManager jsonManager = JsonManager.getInstance();
                                        map = jsonManager.toMap(strRecv);
                                        // The success toast appears only when the data value
                                        // equals the string "0"; otherwise nothing is shown.
                                        if (map.get("data").equals("0")) {
                                            Toast.makeText(RegistActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                }
                            });
                            // Started as soon as the code request is issued, not when its reply
                            // arrives.
                            countdownButton.start();
                        } else {
                            Toast.makeText(RegistActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Signs in or registers with the typed phone and code. Type is fixed at 1, and the push
     * service's device id is attached.
     */
    private void codeNetWork() {
        Map<String, Object> sendmap1 = new ArrayMap<>();
        sendmap1.put("phone", phoneEdit.getText().toString());
        sendmap1.put("code", codeEdit.getText().toString());
        sendmap1.put("deviceId", PushServiceFactory.getCloudPushService().getDeviceId());
        sendmap1.put("type", 1);
        BaseNetwork.getInstance().postMultiData("https://www.merchant-portal.example/tcycScript/mineScript/loginAndRegister", sendmap1, new BaseNetwork.ResultCallback() {
            @Override
            public void onError(IOException e) {

            }

            @Override
            public void onSuccess(String strRecv, int Code) {
                // Non-200 replies are ignored, as are network errors above.
                if (Code == 200) {
                    Map<String, Object> map = new ArrayMap<>();
                    JsonManager jsonManager = JsonManager.getInstance();
                    map = jsonManager.toMap(strRecv);
                    try {
                        JSONObject jsonObject = new JSONObject(strRecv);
                        Object object = map.get("errCode");
                        String resultcode = String.valueOf(object);
                        // Any errCode other than 0, or none at all, ends in the errMsg toast.
                        if (resultcode.equals("0")) {
                            JSONArray resultJsonArray = jsonObject.getJSONArray("data");
                            // Only the first element of data is read. An empty array throws
                            // JSONException, which is caught and printed, so nothing is saved and
                            // no screen opens.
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
                            // The user is saved before routing, so it is stored even when kind or
                            // state matches none of the branches below.
                            SharedPreUtil.getInstance().putUser(user);

                            // Routing for kind "0" by state: 1 opens RegistStoreInfoActivity, 2
                            // and 4 open CheckStatusActivity (only 2 passes the state extra), and
                            // 3 opens MainActivity. Any other state opens nothing.
                            if (kind.equals("0")) {
                                if (state.equals("1")) {
                                    Intent intent1 = new Intent(RegistActivity.this, RegistStoreInfoActivity.class);
                                    intent1.putExtra("state", state);
                                    startActivity(intent1);
                                } else if (state.equals("2")) {
                                    Intent intent2 = new Intent(RegistActivity.this, CheckStatusActivity.class);
                                    intent2.putExtra("state", state);
                                    startActivity(intent2);
                                } else if (state.equals("3")) {
                                    Intent intent3 = new Intent(RegistActivity.this, MainActivity.class);
                                    startActivity(intent3);
                                } else if (state.equals("4")) {
                                    Intent intent4 = new Intent(RegistActivity.this, CheckStatusActivity.class);
                                    startActivity(intent4);
                                }

                            } else if (kind.equals("1")) {

                                // Kind "1" goes to RegistStoreInfoActivity without a state extra,
                                // whatever the state; any other kind opens no screen.
                                Intent intent1 = new Intent(RegistActivity.this, RegistStoreInfoActivity.class);
                                startActivity(intent1);
                            }
                        } else {
                            Toast.makeText(RegistActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 判断手机格式是否正确
     */
    public boolean isMobileNO(String mobiles) {
        // Matches the whole string: a leading 1, a second digit from 3 to 9, then nine more
        // digits, 11 in all. "13812345678" passes; "12812345678" fails on its second digit; the
        // 10-digit "1381234567" fails on length.
        Pattern p = Pattern
                .compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

}
