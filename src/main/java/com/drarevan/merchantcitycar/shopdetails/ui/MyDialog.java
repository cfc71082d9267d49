/*
 * Shows a dialog whose content view slides up from the bottom edge of the window when started and
 * slides back down before the dialog closes. Durations and height are set through chained calls
 * before show(). Content must be supplied through setContentView(View), because that overload
 * records the view that onStart and dismiss animate.
 */
package com.drarevan.merchantcitycar.shopdetails.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 从屏幕底部滑入、滑出的弹窗
 */
public class MyDialog extends Dialog {
    private int inDuration = 300;
    private int outDuration = 300;
    /**
     * Passed as the window height in onStart. The width is always the full window width.
     */
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private View contentView;

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }

    //滑入时长（毫秒）
    public MyDialog inDuration(int duration) {
        inDuration = duration;
        return this;
    }

    //滑出时长（毫秒）
    public MyDialog outDuration(int duration) {
        outDuration = duration;
        return this;
    }

    public MyDialog heightParam(int height) {
        this.height = height;
        return this;
    }

    @Override
    public void setContentView(View view) {
        contentView = view;
        super.setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        // Offsets are fractions of the view's own height. So 1 starts it one full height below its
        // place, and 0 ends at its laid-out position.
        contentView.startAnimation(slide(1, 0, inDuration));
    }

    //先滑出，滑出结束后再关闭
    @Override
    public void dismiss() {
        contentView.startAnimation(slide(0, 1, outDuration));
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Calls Dialog.dismiss directly, skipping this override so the slide-out is not
                // started a second time. The delay equals outDuration, so the window closes as the
                // animation ends.
                MyDialog.super.dismiss();
            }
        }, outDuration);
    }

    private Animation slide(float fromY, float toY, int duration) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(duration);
        // Keeps the view at its end position once the animation stops, so a slid-out view stays
        // off screen until the window closes.
        animation.setFillAfter(true);
        return animation;
    }
}
