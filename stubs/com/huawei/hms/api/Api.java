/*
 * Small stand-in for the Huawei Mobile Services SDK (com.huawei.hms), written for this project.
 * HMS is not on this device: connecting reports ConnectionResult.SERVICE_MISSING.
 */
package com.huawei.hms.api;

public class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getApiName() {
        return name;
    }
}
