/*
 * Small stand-in for the Huawei Mobile Services SDK (com.huawei.hms), written for this project.
 * HMS is the HMS Core app (package com.huawei.hwid): where the device has it, connecting succeeds
 * and push tokens are issued; where it is missing, connecting reports
 * ConnectionResult.SERVICE_MISSING.
 */
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class HuaweiApiClient {

    /** The package of HMS Core. */
    public static final String HMS_PACKAGE = "com.huawei.hwid";

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;

    private HuaweiApiClient(Context context, List<ConnectionCallbacks> callbacks,
                            List<OnConnectionFailedListener> listeners) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListeners = listeners;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Availability in this stub is only whether the HMS Core package is installed; the real client
     * binds to the HMS Core service when connecting.
     */
    static boolean hmsInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(HMS_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reports, on the main thread, the connection or, without HMS Core, that the service is
     * missing.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (hmsInstalled(context)) {
                    connected = true;
                    for (ConnectionCallbacks callback : callbacks) {
                        callback.onConnected();
                    }
                    return;
                }
                ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(result);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder {

        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> listeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * The API is ignored in this stub, so connecting never depends on which APIs were added;
         * the real builder registers it with the client.
         */
        public Builder addApi(Api<?> api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            listeners.add(listener);
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(context, callbacks, listeners);
        }
    }
}
