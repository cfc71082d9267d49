/*
 * Gives every page helpers for the shared title bar. Each helper looks up a fixed view id in the
 * current layout, so the layout must include the title bar views and setContentView must be called
 * first.
 */
package com.drarevan.merchantcitycar.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.merchantcitycar.R;

/**
 * 所有页面的基类：共用标题栏(title_bar)的设置，须在 setContentView 之后调用
 */
public class BaseActivity extends AppCompatActivity {

    //标题文字
    public void setTitle(String title) {
        TextView titleName = (TextView) findViewById(R.id.minecom_title_name);
        titleName.setText(title);
        titleName.setVisibility(View.VISIBLE);
    }

    //左侧返回图标
    public void setLeftBack(int resId) {
        showImage(R.id.minecom_back_btn, resId);
    }

    //右侧图标(关闭)
    public void setRightSearch(int resId) {
        showImage(R.id.minecom_search_btn, resId);
    }

    /**
     * Sets the icon and makes the view visible, so the icon shows even if the layout hides that
     * view by default.
     */
    private void showImage(int viewId, int resId) {
        ImageView image = (ImageView) findViewById(viewId);
        image.setImageResource(resId);
        image.setVisibility(View.VISIBLE);
    }
}
