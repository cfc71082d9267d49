/*
 * Stand-in for the Alibaba Cloud push SDK's CloudPushService (not served by any registry): no push
 * is delivered; it only gives this install's device id, made once and kept in preferences.
 */
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {
    private final Context context;

    public CloudPushService(Context context) {
        this.context = context;
    }

    /**
     * The id is a random UUID kept in preferences, not one assigned by the push service.
     */
    public String getDeviceId() {
        SharedPreferences sp = context.getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
        String id = sp.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("deviceId", id).apply();
        }
        return id;
    }
}
