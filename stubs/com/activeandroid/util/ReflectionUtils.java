/*
 * Small stand-in for the ActiveAndroid ORM library (com.activeandroid), written for this project.
 */
package com.activeandroid.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.activeandroid.Model;

import java.lang.reflect.Modifier;

public final class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * Reads a value of the application's manifest meta-data, or null when it is absent.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getMetaData(Context context, String name) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                return (T) metaData.get(name);
            }
        } catch (Exception e) {
            android.util.Log.w("ActiveAndroid", "Couldn't read meta-data " + name, e);
        }
        return null;
    }

    public static boolean isModel(Class<?> type) {
        return type != null && Model.class.isAssignableFrom(type) && type != Model.class
                && !Modifier.isAbstract(type.getModifiers());
    }
}
