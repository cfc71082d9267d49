/*
 * First step of password recovery: checks that a phone number was typed and that it is an 11-digit
 * mobile number. It then opens FindPasscodeActivity for a result, passing the number as the
 * "phone" extra. When that screen returns result code 2 for request 1, this one finishes as well,
 * so both leave the back stack together. The close icon calls ExitActivityApplication.exit(), and
 * onCreate registers the activity with it.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.utils.ExitActivityApplication;
import com.drarevan.statusbus_library.StatusBarCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description:填写手机
 */

public class FindEnterPhoneActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back, close;
    private Button nextBtn;
    private EditText findphone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ExitActivityApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pass_activity);
        setTitle("找回密码");
        setLeftBack(R.mipmap.back);
        setRightSearch(R.mipmap.close_activity);
        initView();
    }

    private void initView() {
        back = ((ImageView) findViewById(R.id.minecom_back_btn));
        back.setOnClickListener(this);
        close = ((ImageView) findViewById(R.id.minecom_search_btn));
        close.setOnClickListener(this);
        findphone = ((EditText) findViewById(R.id.find_pass_phone));
        findphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findphone.setCursorVisible(true);
            }
        });
        nextBtn = ((Button) findViewById(R.id.find_next));
        nextBtn.setOnClickListener(this);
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
            case R.id.find_next:
                // Emptiness is checked before format, so an empty field gets its own message
                // instead of the format error.
                if (TextUtils.isEmpty(findphone.getText().toString())) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isMobileNO(findphone.getText().toString())) {
                        Toast.makeText(this, "手机格式不正确", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, FindPasscodeActivity.class);
                        intent.putExtra("phone", findphone.getText().toString());
                        // Request code 1 is what onActivityResult matches on.
                        startActivityForResult(intent, 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match. Leaving the next screen with back gives RESULT_CANCELED, so this
        // screen stays open for another try.
        if (requestCode == 1 && resultCode == 2) {
            FindEnterPhoneActivity.this.finish();
        }
    }

    // 验证手机号码格式
    public boolean isMobileNO(String mobiles) {
        // Requires exactly 11 digits, the first 1 and the second 3–9: "13912345678" passes, while
        // "12912345678" and "+8613912345678" fail.
        Pattern p = Pattern.compile("^1[3-9]\\d{9}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
}
