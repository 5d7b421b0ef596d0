/*
 * Writes debug and error lines to the Android log under one fixed tag; String.valueOf turns a null
 * message into the text "null".
 */
package cn.com.quarelor.ldbook.gesturelogin.utils;

import android.util.Log;

/**
 * Debug log of the gesture-login package.
 */
public class L {

    private static final String TAG = "gesturelogin";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
