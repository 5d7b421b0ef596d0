/*
 * Small stand-in for the Huawei Mobile Services SDK (com.huawei.hms), written for this project.
 * A missing HMS Core is an error the user could resolve by installing it; no app store is on
 * this device to install it from, so resolving it reports a failed update.
 */
package com.huawei.hms.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class HuaweiApiAvailability {

    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public interface OnUpdateListener {
        void onUpdateFailed(ConnectionResult result);
    }

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    public void resolveError(final Activity activity, final int errorCode, int requestCode,
                             final OnUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!HuaweiApiClient.hmsInstalled(activity) && listener != null) {
                    listener.onUpdateFailed(new ConnectionResult(errorCode));
                }
            }
        });
    }
}
