/*
 * Small stand-in for the Huawei Mobile Services SDK (com.huawei.hms), written for this project.
 * HMS is not on this device: connecting reports ConnectionResult.SERVICE_MISSING.
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;

public class HuaweiPush {

    public static final Api<Object> PUSH_API = new Api<Object>("HuaweiPush.API");

    public static class HuaweiPushApi {

        /**
         * Without HMS no token is ever issued: the callback is never called.
         */
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                public void setResultCallback(ResultCallback<TokenResult> callback) {
                }
            };
        }

        public static void deleteToken(HuaweiApiClient client, String token) {
            if (client == null || !client.isConnected()) {
                throw new IllegalStateException("HuaweiApiClient is not connected");
            }
        }
    }
}
