/*
 * Small stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), written for this project. The
 * MiPush service is not on this device, so registering never yields a regId.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {

    private static final String TAG = "MiPushStandIn";

    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appID, String appToken) {
        Log.i(TAG, "registerPush: no MiPush service on this device");
    }
}
