/*
 * Small stand-in for the Huawei Mobile Services SDK (com.huawei.hms), written for this project.
 * HMS is not on this device: connecting reports ConnectionResult.SERVICE_MISSING.
 */
package com.huawei.hms.api;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
