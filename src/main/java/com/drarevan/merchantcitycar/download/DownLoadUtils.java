/*
 * Checks whether the system download provider is enabled and, if it is not, opens a settings
 * screen where the user can turn it back on. canDownload reports the state and
 * skipToDownloadManager opens the screen to change it. Both work on the application context taken
 * in the constructor.
 */
package com.drarevan.merchantcitycar.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * 系统下载管理器的状态
 */
public class DownLoadUtils {

    private static final String DOWNLOAD_PACKAGE = "com.android.providers.downloads";
    private Context context;

    private DownLoadUtils(Context context) {
        // Keeps the application context, so an instance kept around does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static DownLoadUtils getInstance(Context context) {
        // Creates a new instance on every call; nothing is cached between calls.
        return new DownLoadUtils(context);
    }

    //下载管理器是否可用(未被停用)
    public boolean canDownload() {
        try {
            // The default and enabled states count as usable, and only the three disabled states
            // give false. If the package is missing, this call throws IllegalArgumentException,
            // which is caught below as not usable.
            int state = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_PACKAGE);
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    //打开下载管理器的应用详情页，让用户启用
    public void skipToDownloadManager() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + DOWNLOAD_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Falls back to the general app list when no activity handles the details screen.
            // NEW_TASK is needed in both cases because the context is not an activity.
            context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
