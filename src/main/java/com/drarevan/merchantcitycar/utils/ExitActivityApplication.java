/*
 * Runs once at process start to set up shared services. It also keeps a list of activities that
 * exit() finishes together.
 */
package com.drarevan.merchantcitycar.utils;

import android.app.Activity;
import android.app.Application;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化本地存储、推送和图片加载；记录需要一起关闭的页面
 */
public class ExitActivityApplication extends Application {

    private static ExitActivityApplication instance;
    private List<Activity> activityList = new ArrayList<>();

    public static ExitActivityApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the setup below so getInstance works from here on. SharedPreUtil.getInstance
        // returns null until the next line runs.
        instance = this;
        SharedPreUtil.initSharedPreference(this);
        PushServiceFactory.init(this);
        // The isInited check keeps the global image loader from being initialised twice.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    //关闭所有记录的页面
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Clearing the list afterwards means a second exit call finishes nothing.
        activityList.clear();
    }
}
