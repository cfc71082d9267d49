/*
 * Stand-in for the Alibaba Cloud push SDK's PushServiceFactory (not served by any registry):
 * init(Context) from the Application, then getCloudPushService() for the device id.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService service;

    public static void init(Context context) {
        service = new CloudPushService(context.getApplicationContext());
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
