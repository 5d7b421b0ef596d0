/*
 * Small stand-in for the GeTui push SDK (com.igexin.sdk), written for this project. The GeTui
 * service is not on this device, so push stays off and no client id is ever delivered.
 */
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    private static final String TAG = "GeTuiStandIn";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        Log.i(TAG, "initialize: no GeTui service on this device");
    }

    public void turnOnPush(Context context) {
        Log.i(TAG, "turnOnPush: no GeTui service on this device");
    }

    public void turnOffPush(Context context) {
        Log.i(TAG, "turnOffPush: no GeTui service on this device");
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
