/*
 * Identifies the phone's ROM from system properties read by reflection on the hidden
 * SystemProperties class, and caches the answer for the rest of the process. MIUI keys are tested
 * first, then EMUI, then Flyme, so the first match wins. Device brand comes straight from
 * Build.BRAND.
 */
package cn.com.quarelor.ldbook.receiver;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Phone ROM and brand, used to pick the push channel. getSystem() returns "sys_miui" on MIUI,
 * "sys_flyme" on Flyme, "华为" on EMUI and "" otherwise.
 */
public class MmUtil {

    public static final String SYS_MIUI = "sys_miui";
    public static final String SYS_FLYME = "sys_flyme";
    public static final String SYS_EMUI = "华为";

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
    private static final String KEY_DISPLAY_ID = "ro.build.display.id";

    private static String system;

    public static String getSystem() {
        // An empty answer is cached too, so detection runs once; concurrent first calls may each
        // compute the same value.
        if (system == null) {
            if (!TextUtils.isEmpty(getProperty(KEY_MIUI_VERSION_NAME))
                    || !TextUtils.isEmpty(getProperty(KEY_MIUI_VERSION_CODE))) {
                system = SYS_MIUI;
            } else if (!TextUtils.isEmpty(getProperty(KEY_EMUI_VERSION))
                    || !TextUtils.isEmpty(getProperty(KEY_EMUI_API_LEVEL))) {
                system = SYS_EMUI;
            } else if (getProperty(KEY_DISPLAY_ID).toLowerCase().contains("flyme")
                    || "meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
                system = SYS_FLYME;
            } else {
                system = "";
            }
        }
        return system;
    }

    public static String getDeviceBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    private static String getProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // A missing key returns the "" default, and any reflection failure also returns "", so
            // both read as not set.
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
