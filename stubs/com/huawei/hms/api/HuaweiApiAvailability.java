/*
 * Small stand-in for the Huawei Mobile Services SDK (com.huawei.hms), written for this project.
 * HMS is not on this device: connecting reports ConnectionResult.SERVICE_MISSING.
 */
package com.huawei.hms.api;

public class HuaweiApiAvailability {

    public interface OnUpdateListener {
        void onUpdateFailed(ConnectionResult result);
    }
}
