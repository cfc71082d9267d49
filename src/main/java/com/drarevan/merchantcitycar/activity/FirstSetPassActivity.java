/*
 * Lets a merchant set a password on first login. The stored user is loaded once in onCreate. Once
 * the typed password passes the empty and six-character checks, it is posted with that user's
 * merchant id. A zero errCode returns result code 2 with an empty "result" extra and finishes; any
 * other code keeps the screen open and shows the server's message.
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
import com.drarevan.merchantcitycar.utils.SharedPreUtil;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.io.IOException;
import java.util.Map;

/**
 * Description:首次登陆设置密码
 */

public class FirstSetPassActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private Button setPassBtn;
    private EditText setnewPass;
    private UserEntity user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpass_activity);
        // Must come before getInstance().getUser(); the user read here is the one whose merchant
        // id setFirstPass sends later.
        SharedPreUtil.initSharedPreference(this);
        user = SharedPreUtil.getInstance().getUser();
        setLeftBack(R.mipmap.back);
        setTitle("设置密码");
        initView();
    }

    private void initView() {
        back = ((ImageView) findViewById(R.id.minecom_back_btn));
        back.setOnClickListener(this);
        setnewPass = ((EditText) findViewById(R.id.setpassword_text));
        setnewPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setnewPass.setCursorVisible(true);
            }
        });
        setPassBtn = ((Button) findViewById(R.id.set_pase_btn));
        setPassBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.minecom_back_btn:
                this.finish();
                break;
            case R.id.set_pase_btn:
                // An empty field is reported before the length check; "12345" fails the length
                // check, while "123456" goes on to the request.
                if (TextUtils.isEmpty(setnewPass.getText().toString())) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (setnewPass.getText().toString().length() < 6) {
                        Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
                    } else {
                        setFirstPass();//设置密码
                    }
                }
                break;
        }
    }


    private void setFirstPass() {
        Map<String, Object> sendmap = new ArrayMap<>();
        // The merchant id from the stored user identifies whose password is set. user is fixed at
        // onCreate, so a later change in preferences is not seen here.
        sendmap.put("merchantId", user.getMerchantId());
        sendmap.put("password", setnewPass.getText().toString());
        BaseNetwork.getInstance().postMultiData("https://www.carservice.example/tcycScript/userScript/setPassword", sendmap, new BaseNetwork.ResultCallback() {
            @Override
            public void onSuccess(String strRecv, int Code) {
                // Responses with a code other than 200 produce no message and leave the screen
                // open.
                if (Code == 200) {
                    Map<String, Object> map = new ArrayMap<>();
                    map = JsonManager.getInstance().toMap(strRecv);
                    Object object = map.get("errCode");
                    if (String.valueOf(object).equals("0")) {
                        Intent intent = new Intent();
                        intent.putExtra("result", "");
                        // On success the caller receives result code 2 with the empty "result"
                        // extra; leaving with back yields RESULT_CANCELED instead.
                        setResult(2, intent);
                        FirstSetPassActivity.this.finish();
                    } else {
                        Toast.makeText(FirstSetPassActivity.this, String.valueOf(map.get("errMsg")), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(IOException e) {

            }
        });
    }
}
