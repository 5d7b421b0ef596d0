package cn.com.quarelor.ldbook.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import cn.com.quarelor.ldbook.MyApp;

/**
 * Logcat logging under the app tag. init() reads whether the app is debuggable: then every level
 * is written; otherwise only warnings and errors.
 */
public class Logger {

    private static boolean debug = true;

    public static void init() {
        Context context = MyApp.getContext();
        if (context != null) {
            debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(MyApp.TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(MyApp.TAG, String.valueOf(msg));
        }
    }

    public static void w(String msg) {
        Log.w(MyApp.TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(MyApp.TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(MyApp.TAG, String.valueOf(msg), tr);
    }
}
