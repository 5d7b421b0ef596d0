/*
 * Checks for a connected active network through ConnectivityManager and treats a missing context
 * or service as offline.
 */
package cn.com.quarelor.ldbook.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class InternetTool {

    /** Whether an active network is connected. */
    public static boolean haveInternet(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which is treated as offline.
        return info != null && info.isConnected();
    }
}
