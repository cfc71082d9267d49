/*
 * Second step of changing the phone number: it requests an SMS code for the number in the
 * "newphone" extra, then submits that code to change the account phone. initView calls getCode at
 * once, binds the views, starts the countdown button and masks the number. The confirm click needs
 * a non-empty code and calls sendCode, which finishes this screen when errCode is "0" and
 * otherwise shows errMsg in a toast. The close icon calls exit() on ExitActivityApplication, where
 * this screen and ChangePhoneActivity both register.
 */
package com.drarevan.merchantcitycar.activity;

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

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.ExitActivityApplication;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.merchantcitycar.view.CountdownButton;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.io.IOException;
import java.util.Map;

/**
 * 手机号验证码界面
 */
public class ChangePhoneCodeActivity extends BaseActivity implements View.OnClickListener {
    private TextView receiver_phonenum;//显示接收验证码手机号
    private EditText code;//验证码
    private Button change;//确认更改按钮
    private UserEntity user = null;
    private CountdownButton changephone_code_timer;//计时器控件（获取验证码）
    /**
     * From the "newphone" extra; getCode and sendCode send it, and initView needs it to be at
     * least 11 characters long to mask it.
     */
    private String phoneStr;
    private ImageView close;//关闭更改手机号
    private ImageView back;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ExitActivityApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_phone_code_activity);
        SharedPreUtil.initSharedPreference(this);
        user = SharedPreUtil.getInstance().getUser();
        phoneStr = getIntent().getStringExtra("newphone");
        setLeftBack(R.mipmap.back);
        setTitle("输入验证码");
        // The right-hand header icon serves as a close button, and onClick handles it by its view
        // id minecom_search_btn.
        setRightSearch(R.mipmap.close_activity);
        initView();
    }

    private void initView() {
        // Requests the code before any view is bound, since it needs only phoneStr, which onCreate
        // has already set.
        getCode();
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(this);
        close = (ImageView) findViewById(R.id.minecom_search_btn);
        close.setOnClickListener(this);
        code = (EditText) findViewById(R.id.changephone_code_txt);
        code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                code.setCursorVisible(true);
            }
        });
        changephone_code_timer = (CountdownButton) findViewById(R.id.changephone_code_timer);
        changephone_code_timer.start();
        changephone_code_timer.callOnClick();
        change = (Button) findViewById(R.id.change_phonecode_btn);//确认更改
        change.setOnClickListener(this);
        receiver_phonenum = (TextView) findViewById(R.id.receiver_phonenum);
        // Same masking as the password screen, e.g. 13912345678 shows as 139****5678; a null or
        // shorter value throws.
        receiver_phonenum.setText("已向" + phoneStr.substring(0, 3) + "****" + phoneStr.substring(7, 11) + "发送验证码");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minecom_back_btn:
                finish();
                break;
            case R.id.minecom_search_btn:
                // Unlike back, which finishes only this screen, this goes through the shared
                // exit() call.
                ExitActivityApplication.getInstance().exit();
                break;
            case R.id.change_phonecode_btn:
                // Only emptiness is checked here; whether the code is valid is left to the server.
                if (TextUtils.isEmpty(code.getText().toString())) {
                    Toast.makeText(ChangePhoneCodeActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendCode();
                break;
        }

    }

    /**
     * 获取验证码
     */
    private void getCode() {
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("phone", phoneStr);
        BaseNetwork.getInstance().postMultiData("https://www.backend.example/tcycScript/mineScript/getVerifyCode", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onSuccess(String strRecv, int code) {
                if (code == 200) {
                    Map<String, Object> map = new ArrayMap<>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object object = map.get("errCode");
                    // Only failures are shown, and a successful request leaves the screen
                    // unchanged.
                    if (!String.valueOf(object).equals("0")) {
                        Toast.makeText(ChangePhoneCodeActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onError(IOException arg) {

            }
        });
    }

    /**
     * 更改手机号接口
     */
    private void sendCode() {
        Map<String, Object> sendmap = new ArrayMap<>();
        // The merchant id comes from the user loaded in onCreate.
        sendmap.put("merchantId", user.getMerchantId());
        sendmap.put("phone", phoneStr);
        sendmap.put("code", code.getText().toString());
        BaseNetwork.getInstance().postMultiData("https://www.backend.example/tcycScript/userScript/changePhone", sendmap, new BaseNetwork.ResultCallback() {
            // The parameter code hides the EditText field of the same name, so inside this
            // callback it is the HTTP status.
            @Override
            public void onSuccess(String strRecv, int code) {
                if (code == 200) {
                    Map<String, Object> map = new ArrayMap<>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object object = map.get("errCode");
                    // On success only this screen closes, and ChangePhoneActivity, which started
                    // it and is still open, shows again.
                    if (String.valueOf(object).equals("0")) {
                        finish();
                    } else {
                        Toast.makeText(ChangePhoneCodeActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(IOException arg) {

            }
        });
    }
}
