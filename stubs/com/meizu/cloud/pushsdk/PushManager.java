/*
 * Small stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk), written for this project. The
 * Flyme push service is not on this device, so registering has no effect.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static final String TAG = "MeizuPushStandIn";

    public static void register(Context context, String appId, String appKey) {
        Log.i(TAG, "register: no Flyme push service on this device");
    }

    public static void unRegister(Context context, String appId, String appKey) {
        Log.i(TAG, "unRegister: no Flyme push service on this device");
    }
}
