/*
 * Turns a button into a 60-second cooldown. start() disables it, and a CountDownTimer rewrites its
 * text each second. onFinish then restores the text saved at start and enables the button again.
 */
package com.drarevan.merchantcitycar.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：start() 后禁用并倒计时 60 秒，结束后恢复原文字并可再次点击。
 */
public class CountdownButton extends Button {
    private static final int SECONDS = 60;
    private CharSequence normalText;
    private CountDownTimer timer;

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        if (timer != null) {
            return; // 正在倒计时
        }
        normalText = getText();
        setEnabled(false);
        timer = new CountDownTimer(SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining milliseconds up, so 59,990 ms shows 60 and 500 ms shows 1.
                setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                // Clearing the timer lets the next start() run.
                timer = null;
                setText(normalText);
                setEnabled(true);
            }
        };
        timer.start();
    }
}
