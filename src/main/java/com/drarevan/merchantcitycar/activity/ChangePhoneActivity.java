/*
 * First step of changing the account phone number: the user enters the current and new numbers,
 * which are checked here and then by the server before the code screen opens. onClick runs its
 * checks in order (both filled, both matching the mobile pattern, the two not equal) and stops at
 * the first failure with a toast. When the reply is 200 with errCode "0", it starts
 * ChangePhoneCodeActivity with the new number in the "newphone" extra. This screen registers with
 * ExitActivityApplication, the same registry that ChangePhoneCodeActivity's close button calls
 * exit() on.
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
import android.widget.Toast;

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

/**
 * 更换手机号界面
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldphone;//原手机号
    private EditText newphone;//新手机号
    private Button changephone_next;//下一步，执行检测手机号接口
    /**
     * Read in onCreate; its merchant id is sent with the check request.
     */
    private UserEntity user = null;
    private ImageView back;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registered before super.onCreate with the shared ExitActivityApplication instance, as
        // ChangePhoneCodeActivity also is.
        ExitActivityApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_own_phone_activity);
        SharedPreUtil.initSharedPreference(this);
        user = SharedPreUtil.getInstance().getUser();
        setTitle("更换手机号码");
        setLeftBack(R.mipmap.back);
        initView();
    }

    private void initView() {
        oldphone = (EditText) findViewById(R.id.old_phone);
        // The cursor in the old-number field appears only after a tap.
        oldphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldphone.setCursorVisible(true);
            }
        });
        newphone = (EditText) findViewById(R.id.new_phone);
        changephone_next = (Button) findViewById(R.id.change_phone_btn);
        changephone_next.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(this);
    }

    /**
     * 匹配手机号格式
     */
    public boolean isMobileNO(String mobiles) {
        // Accepts 11 digits starting with 13 to 19, e.g. 17012345678.
        Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
        // The pattern must match the whole string, so spaces, a leading +86 or extra digits fail,
        // and an empty string fails too.
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minecom_back_btn:
                finish();
                break;
            case R.id.change_phone_btn:
                // The order of checks decides which toast appears: emptiness first, then the
                // format of the old number, then the new one, then equality.
                if (TextUtils.isEmpty(oldphone.getText().toString())) {
                    Toast.makeText(ChangePhoneActivity.this, "当前手机号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(newphone.getText().toString())) {
                    Toast.makeText(ChangePhoneActivity.this, "新手机号码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isMobileNO(oldphone.getText().toString())) {
                    Toast.makeText(ChangePhoneActivity.this, "当前手机号码格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isMobileNO(newphone.getText().toString())) {
                    Toast.makeText(ChangePhoneActivity.this, "新手机号码格式错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Compared as exact strings after the format checks, so two valid but equal
                // numbers are rejected here.
                if (oldphone.getText().toString().equals(newphone.getText().toString())) {
                    Toast.makeText(ChangePhoneActivity.this, "当前手机号码和新手机号码一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isMobileNO(oldphone.getText().toString()) && isMobileNO(newphone.getText().toString())) {
                    // ifCorrectPhone receives the merchant id and both numbers, and nothing is
                    // sent unless every check above has passed.
                    Map<String, Object> sendmap = new ArrayMap<>();
                    sendmap.put("merchantId", user.getMerchantId());
                    sendmap.put("oldPhone", oldphone.getText().toString());
                    sendmap.put("newPhone", newphone.getText().toString());
                    BaseNetwork.getInstance().postMultiData("https://www.backend.example/tcycScript/userScript/ifCorrectPhone", sendmap, new BaseNetwork.ResultCallback() {
                        @Override
                        public void onSuccess(String strRecv, int code) {
                            if (code == 200) {
                                Map<String, Object> map = new ArrayMap<>();
                                map = JsonManager.getInstance().toMap(strRecv);
                                Object object = map.get("errCode");
                                // errCode is compared as text, so a missing key ("null") counts as
                                // a rejection and shows errMsg.
                                if (String.valueOf(object).equals("0")) {
                                    Intent intent = new Intent(ChangePhoneActivity.this, ChangePhoneCodeActivity.class);
                                    // The new number is read again from the field when the reply
                                    // arrives, not captured when the request was sent.
                                    intent.putExtra("newphone", newphone.getText().toString());
                                    // This screen is not finished, so pressing back on the code
                                    // screen returns here.
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(ChangePhoneActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                        @Override
                        public void onError(IOException arg) {

                        }
                    });
                }
                break;
        }
    }
}
