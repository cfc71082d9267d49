/*
 * Lets the user set a new password using an SMS code sent to the number passed in the "ph" extra.
 * onCreate loads the stored user and that number, and initView masks the number for display and
 * starts the countdown button. The confirm click checks that both fields are filled, then
 * sendNewPassword posts the merchant id, phone, code and password to the server. A reply with
 * errCode "0" finishes the screen with result code 4, and any other reply shows a toast.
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

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.model.UserEntity;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.merchantcitycar.view.CountdownButton;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.io.IOException;
import java.util.Map;

/**
 * 修改密码界面
 */
public class ChangePassWordActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;//返回
    private TextView editpassphone;//显示验证码手机号
    private EditText codeedit;//验证码
    private CountdownButton countdownButton;//获取验证码
    private EditText newpass;//新密码
    private Button editpassBtn;//确认修改密码
    /**
     * Filled from shared preferences in onCreate; sendNewPassword reads its merchant id, so it
     * must be set before the confirm button is used.
     */
    private UserEntity user = null;
    /**
     * Comes from the "ph" extra; initView needs it to be non-null and at least 11 characters long.
     */
    private String phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_passwoed_activity);
        // Initialised here before getInstance() reads the stored user.
        SharedPreUtil.initSharedPreference(this);
        user = SharedPreUtil.getInstance().getUser();
        phone = getIntent().getStringExtra("ph");
        setLeftBack(R.mipmap.back);
        setTitle("密码修改");
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(this);
        editpassphone = (TextView) findViewById(R.id.receiver_editpassphone);
        // Keeps the first three and last four digits, e.g. 13812345678 becomes 138****5678; a null
        // or shorter string throws here.
        editpassphone.setText("已向" + phone.substring(0, 3) + "****" + phone.substring(7, 11) + "发送验证码");
        countdownButton = (CountdownButton) findViewById(R.id.editpass_code_timer);
        countdownButton.start();
        countdownButton.callOnClick();
        codeedit = (EditText) findViewById(R.id.editpass_code_txt);
        // The cursor in the code field shows only after the field is tapped.
        codeedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeedit.setCursorVisible(true);
            }
        });
        newpass = (EditText) findViewById(R.id.newpassword_text);
        editpassBtn = (Button) findViewById(R.id.change_pase_btn);
        editpassBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.mipmap.back:
                finish();
                break;
            case R.id.minecom_back_btn:
                finish();
                break;
            case R.id.change_pase_btn:
                // Both fields must be non-empty, and the first empty one stops with its own toast
                // before any request is sent.
                if (TextUtils.isEmpty(codeedit.getText().toString())) {
                    Toast.makeText(ChangePassWordActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(newpass.getText().toString())) {
                    Toast.makeText(ChangePassWordActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendNewPassword();
                break;
        }
    }

    /**
     * 修改密码
     */
    private void sendNewPassword() {
        // All four values go out as form fields; the code and password are read from the fields at
        // the moment of sending.
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("merchantId", user.getMerchantId());
        sendmap.put("password", newpass.getText().toString());
        sendmap.put("phone", phone);
        sendmap.put("code", codeedit.getText().toString());
        BaseNetwork.getInstance().postMultiData("https://www.backend.example/tcycScript/userScript/regainPasswordOTwo", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onSuccess(String strRecv, int code) {
                // Responses with any status other than 200, like a failed request, show that the
                // password was not changed.
                if (code == 200) {
                    Map<String, Object> map = new ArrayMap<>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    // errCode is compared as text, so a missing key becomes "null", counts as a
                    // failure and shows errMsg.
                    Object object = map.get("errCode");
                    if (String.valueOf(object).equals("0")) {
                        Intent newpwData = new Intent();
                        newpwData.putExtra("result", "");
                        // The caller gets result code 4 and an empty "result" extra.
                        setResult(4, newpwData);
                        finish();
                    } else {
                        Toast.makeText(ChangePassWordActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ChangePassWordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(IOException arg) {
                Toast.makeText(ChangePassWordActivity.this, "密码修改失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
