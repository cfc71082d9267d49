/*
 * Second step of password recovery, for the number passed in as the "phone" extra. On creation it
 * asks the server to send a verification code to that number and starts the countdown button. The
 * user then enters the code and a new password, which are checked locally and posted to the reset
 * endpoint. On success it returns result code 2 and finishes, which FindEnterPhoneActivity takes
 * as its signal to close too.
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
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.data.JsonManager;
import com.drarevan.merchantcitycar.network.BaseNetwork;
import com.drarevan.merchantcitycar.utils.ExitActivityApplication;
import com.drarevan.merchantcitycar.view.CountdownButton;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:重设密码
 */

public class FindPasscodeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back, close;
    private EditText editpasscode, editnewpass;
    private CountdownButton codeTimer;
    private Button subeditBtn;
    /**
     * Target number for both the code request and the reset request.
     */
    private String phoneStr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ExitActivityApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pass_code_activity);
        setTitle("设置新密码");
        setLeftBack(R.mipmap.back);
        setRightSearch(R.mipmap.close_activity);
        // Read before initView because initView's first step, getCode, sends this value.
        phoneStr = getIntent().getStringExtra("phone");
        initView();
    }

    private void initView() {
        // The code request is sent before any view lookup. Its callback only shows a toast, so it
        // does not depend on the views found below.
        getCode();
        editpasscode = ((EditText) findViewById(R.id.findpass_code_txt));
        editpasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editpasscode.setCursorVisible(true);
            }
        });
        editnewpass = ((EditText) findViewById(R.id.new_password));
        back = ((ImageView) findViewById(R.id.minecom_back_btn));
        back.setOnClickListener(this);
        close = ((ImageView) findViewById(R.id.minecom_search_btn));
        close.setOnClickListener(this);
        subeditBtn = ((Button) findViewById(R.id.edit_complete));
        subeditBtn.setOnClickListener(this);
        codeTimer = ((CountdownButton) findViewById(R.id.findpasscode_timer));
        // Starts the button's countdown, then callOnClick runs whatever click listener the button
        // has, as if it were tapped once.
        codeTimer.start();
        codeTimer.callOnClick();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.minecom_back_btn:
                this.finish();
                break;
            case R.id.minecom_search_btn:
                ExitActivityApplication.getInstance().exit();
                break;
            case R.id.edit_complete:
                // Checks run in order: a code is present, a password is present, and the password
                // has at least 6 characters. For example, "12345" is rejected and "123456" is
                // sent.
                if (TextUtils.isEmpty(editpasscode.getText().toString())) {
                    Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(editnewpass.getText().toString())) {
                        Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        if (editnewpass.getText().toString().length() < 6) {
                            Toast.makeText(this, "新密码不能小于6位", Toast.LENGTH_SHORT).show();
                        } else {
                            sendFindPassInfo();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void getCode() {
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("phone", phoneStr);
        BaseNetwork.getInstance().postMultiData("https://www.carservice.example/tcycScript/mineScript/getVerifyCode",
                sendmap, new BaseNetwork.ResultCallback() {
                    @Override
                    public void onSuccess(String strRecv, int Code) {
                        if (Code == 200) {
                            Map<String, Object> map = new ArrayMap<>();
                            map = JsonManager.getInstance().toMap(strRecv);
                            Object object = map.get("data");
                            // The success toast appears only when "data" equals the string "0".
                            // Any other value, or a non-200 response, shows nothing.
                            if ("0".equals(object)) {
                                Toast.makeText(FindPasscodeActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(IOException e) {

                    }
                });
    }


    // 重置密码
    private void sendFindPassInfo() {
        Map<String, Object> sendmap = new ArrayMap<>();
        sendmap.put("phone", phoneStr);
        // The code and new password are sent exactly as typed, with no trimming.
        sendmap.put("code", editpasscode.getText().toString());
        sendmap.put("password", editnewpass.getText().toString());
        BaseNetwork.getInstance().postMultiData("https://www.carservice.example/tcycScript/userScript/regainPassword",
                sendmap, new BaseNetwork.ResultCallback() {
                    @Override
                    public void onSuccess(String strRecv, int Code) {
                        if (Code == 200) {
                            Map<String, Object> map = new ArrayMap<>();
                            map = JsonManager.getInstance().toMap(strRecv);
                            try {
                                JSONObject contentObject = new JSONObject(strRecv);
                                Object object = map.get("errCode");
                                // Success means errCode prints as "0". Any other value shows the
                                // server's errMsg and leaves the screen open for correction.
                                if (String.valueOf(object).equals("0")) {
                                    // Result code 2 is the value FindEnterPhoneActivity waits for
                                    // on request 1, so both screens close after a successful
                                    // reset.
                                    setResult(2, null);
                                    FindPasscodeActivity.this.finish();
                                } else {
                                    Toast.makeText(FindPasscodeActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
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
