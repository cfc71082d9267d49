/*
 * Tints the status bar with a color darkened toward black by alpha, on Android 5.0 and above;
 * earlier versions are left untouched.
 */
package com.drarevan.statusbus_library;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色；只设置窗口属性，可在 super.onCreate / setContentView 之前调用
 */
public class StatusBarCompat {

    /**
     * @param alpha 0-255，颜色向黑色加深的程度，0 为原色
     */
    public static void setStatusBarColor(Activity activity, int statusColor, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Example: alpha 51 gives scale 0.8, so red 200 becomes 160; the added 0.5 rounds to the
        // nearest value.
        float scale = 1 - alpha / 255f;
        int color = Color.argb(255, (int) (Color.red(statusColor) * scale + 0.5),
                (int) (Color.green(statusColor) * scale + 0.5), (int) (Color.blue(statusColor) * scale + 0.5));
        Window window = activity.getWindow();
        // The translucent flag would override the color, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // required for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
