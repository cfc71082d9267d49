/*
 * Shows the splash layout, then after 1500 ms opens CodeLoginActivity and closes itself. The
 * delayed task is posted in onCreate and removed in onDestroy.
 */
package com.drarevan.merchantcitycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.drarevan.merchantcitycar.R;
import com.drarevan.statusbus_library.StatusBarCompat;

/**
 * 启动页：停留片刻后进入验证码登录(已审核通过的用户在那里直接进入主页)
 */
public class SplashActivity extends BaseActivity {

    //全局状态栏颜色，与标题栏一致
    public static final int DEFAULT_COLOR = 0xFF1E88E5;

    /**
     * The Handler is created while the activity is built on the main thread, so toLogin runs on
     * that thread.
     */
    private Handler handler = new Handler();
    private Runnable toLogin = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, CodeLoginActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarCompat.setStatusBarColor(this, DEFAULT_COLOR, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(toLogin, 1500);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending task keeps the login page from opening after the splash has already
        // closed, for example when back is pressed during the delay.
        handler.removeCallbacks(toLogin);
        super.onDestroy();
    }
}
