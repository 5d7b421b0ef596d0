/*
 * Small stand-in for the Huawei Mobile Services SDK (com.huawei.hms), written for this project.
 * A connected client gets this app's push token on this device (the same one every time);
 * without a connection no token is issued.
 */
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.entity.push.TokenResp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class HuaweiPush {

    public static final Api<Object> PUSH_API = new Api<Object>("HuaweiPush.API");

    public static class HuaweiPushApi {

        public static PendingResult<TokenResult> getToken(final HuaweiApiClient client) {
            return new PendingResult<TokenResult>() {
                @Override
                public void setResultCallback(final ResultCallback<TokenResult> callback) {
                    if (client == null || !client.isConnected()) {
                        return;
                    }
                    // This stub computes the token locally as a name-based UUID of the package
                    // name and ANDROID_ID, so repeated calls give the same token; real HMS tokens
                    // are issued by the Huawei push service.
                    final String token = tokenOf(client.getContext());
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new TokenResult(new TokenResp(token)));
                        }
                    });
                }
            };
        }

        public static void deleteToken(HuaweiApiClient client, String token) {
            if (client == null || !client.isConnected()) {
                throw new IllegalStateException("HuaweiApiClient is not connected");
            }
        }

        private static String tokenOf(Context context) {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String seed = context.getPackageName() + "/" + device;
            return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        }
    }
}
