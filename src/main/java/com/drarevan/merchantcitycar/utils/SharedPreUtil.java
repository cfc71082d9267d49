/*
 * Stores the logged-in user's fields as strings in the private preference file user_info. The
 * Application calls initSharedPreference at startup, and after that getInstance returns the one
 * shared instance.
 */
package com.drarevan.merchantcitycar.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarevan.merchantcitycar.model.UserEntity;

/**
 * 本地保存登录用户的信息
 */
public class SharedPreUtil {

    private static SharedPreUtil sInstance;
    private SharedPreferences sp;

    private SharedPreUtil(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public static void initSharedPreference(Context context) {
        sInstance = new SharedPreUtil(context);
    }

    //initSharedPreference 之后可用(Application 启动时已初始化)
    public static SharedPreUtil getInstance() {
        return sInstance;
    }

    public void putUser(UserEntity user) {
        // apply writes asynchronously. The values are visible to getUser at once but may reach
        // disk later.
        sp.edit().putString("kind", user.getKind())
                .putString("merchantId", user.getMerchantId())
                .putString("shopId", user.getShopId())
                .putString("state", user.getState())
                .putString("userphone", user.getUserphone())
                .apply();
    }

    //未登录时返回空的用户
    public UserEntity getUser() {
        // Missing keys read as empty strings.
        UserEntity user = new UserEntity();
        user.setKind(sp.getString("kind", ""));
        user.setMerchantId(sp.getString("merchantId", ""));
        user.setShopId(sp.getString("shopId", ""));
        user.setState(sp.getString("state", ""));
        user.setUserphone(sp.getString("userphone", ""));
        return user;
    }

    public void DeleteUser() {
        // clear removes every key in user_info, not only the five user fields.
        sp.edit().clear().apply();
    }
}
