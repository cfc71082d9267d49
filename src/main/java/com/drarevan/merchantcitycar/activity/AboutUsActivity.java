/*
 * Shows the about page: after the layout is set, the shared title bar from BaseActivity is filled
 * in, the back icon closes the page, and the version label is built from AppConstants.APP_VERSION.
 */
package com.drarevan.merchantcitycar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;
import com.drarevan.merchantcitycar.utils.AppConstants;
import com.drarevan.statusbus_library.StatusBarCompat;

/**
 * 关于我们：应用名称与版本号
 */
public class AboutUsActivity extends BaseActivity {

    private ImageView back;
    private TextView about_version;//版本号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar color is set before super.onCreate and setContentView, the same order the
        // other pages here use with SplashActivity.DEFAULT_COLOR.
        StatusBarCompat.setStatusBarColor(this, SplashActivity.DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle("关于我们");
        setLeftBack(R.mipmap.back);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.minecom_back_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        about_version = (TextView) findViewById(R.id.about_version);
        about_version.setText("版本 v" + AppConstants.APP_VERSION);
    }
}
