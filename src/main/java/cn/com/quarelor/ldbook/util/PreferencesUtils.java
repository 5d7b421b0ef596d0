/*
 * Each accessor opens the preference file by name on every call. Each write uses commit, so it
 * finishes on disk before returning. Reading a key with a different type than the one stored
 * throws ClassCastException.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small accessors for the "LOGIN_PREFERENCE" file, the same file the login and push code writes
 * directly, so a key written either way is one value.
 */
public class PreferencesUtils {

    public static final String PREFERENCE_NAME = "LOGIN_PREFERENCE";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit blocks until the write is done and returns false if it could not be stored; callers
     * on the main thread wait for the disk.
     */
    public static boolean putString(Context context, String key, String value) {
        return getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key) {
        // A missing key returns null.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return getPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * No overload without a default exists for int; callers must always give one.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }
}
