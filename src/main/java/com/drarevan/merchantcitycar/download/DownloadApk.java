/*
 * Downloads an update package through the system DownloadManager into the app's external downloads
 * folder, then launches the installer on it once the download completes. The static downloadId
 * links downloadApk to the shared receiver, so only the completion broadcast carrying the most
 * recently enqueued id starts an install. The receiver must be registered with registerBroadcast
 * before the download finishes, and later released with unregisterBroadcast on the same context.
 */
package com.drarevan.merchantcitycar.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 用系统下载管理器下载新版 apk，下载完成后打开安装
 */
public class DownloadApk {

    private static final String APK_NAME = "merchant_update.apk";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    /**
     * Stays -1 until the first enqueue and is overwritten by each downloadApk call, so only the
     * latest download gets installed.
     */
    private static long downloadId = -1;

    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == -1 || id != downloadId) {
                return;
            }
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Gives null when the download did not succeed, so a failed download ends without an
            // install prompt.
            Uri uri = manager.getUriForDownloadedFile(id);
            if (uri != null) {//下载成功，安装
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, APK_TYPE);
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            }
        }
    };

    public static void registerBroadcast(Context context) {
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public static void unregisterBroadcast(Context context) {
        context.unregisterReceiver(receiver);
    }

    //删除上次下载的安装包
    public static void removeFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir != null) {
            // Deletes the file at the same fixed path that downloadApk writes to. If external
            // storage is unavailable, the step is skipped.
            new File(dir, APK_NAME).delete();
        }
    }

    public static void downloadApk(Context context, String url, String title, String appName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(appName);
        request.setMimeType(APK_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Saves under the fixed name in the app-specific downloads folder, the same path that
        // removeFile clears.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, APK_NAME);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadId = manager.enqueue(request);
    }
}
