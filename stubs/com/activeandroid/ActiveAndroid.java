/*
 * Small stand-in for the ActiveAndroid ORM library (com.activeandroid), written for this project.
 */
package com.activeandroid;

import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.util.ReflectionUtils;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Opens the database named by the meta-data AA_DB_NAME (default "Application.db") and creates
 * the tables of the Model classes listed in AA_MODELS (comma-separated class names). Without
 * AA_MODELS the application's own classes are scanned for Model subclasses.
 */
public final class ActiveAndroid {

    private static final String TAG = "ActiveAndroid";
    private static final String DEFAULT_DB_NAME = "Application.db";

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        String name = ReflectionUtils.getMetaData(context, "AA_DB_NAME");
        Integer version = ReflectionUtils.getMetaData(context, "AA_DB_VERSION");
        // Only the database name, version and model list are read here; ActiveAndroid also reads
        // type serializer classes from AA_SERIALIZERS meta-data, and this stub ignores that entry.
        Cache.initialize(context, TextUtils.isEmpty(name) ? DEFAULT_DB_NAME : name,
                version == null || version < 1 ? 1 : version, findModels(context));
    }

    public static void dispose() {
        Cache.dispose();
    }

    private static List<Class<? extends Model>> findModels(Context context) {
        ClassLoader loader = context.getClassLoader() != null
                ? context.getClassLoader() : ActiveAndroid.class.getClassLoader();
        Set<String> names = new LinkedHashSet<String>();
        Object listed = ReflectionUtils.getMetaData(context, "AA_MODELS");
        if (listed != null && !TextUtils.isEmpty(listed.toString().trim())) {
            for (String n : listed.toString().split(",")) {
                if (n.trim().length() > 0) {
                    names.add(n.trim());
                }
            }
        } else {
            scanClassNames(context, loader, names);
        }
        List<Class<? extends Model>> models = new ArrayList<Class<? extends Model>>();
        for (String n : names) {
            try {
                Class<?> c = Class.forName(n, false, loader);
                if (ReflectionUtils.isModel(c)) {
                    models.add(c.asSubclass(Model.class));
                }
            } catch (Throwable e) {
                if (listed != null) {
                    android.util.Log.e(TAG, "Couldn't load model class " + n, e);
                }
            }
        }
        return models;
    }

    private static void scanClassNames(Context context, ClassLoader loader, Set<String> names) {
        String[] parts = context.getPackageName().split("\\.");
        String prefix = parts.length >= 2 ? parts[0] + "." + parts[1] + "." : context.getPackageName();
        try {
            @SuppressWarnings("deprecation")
            dalvik.system.DexFile dex = new dalvik.system.DexFile(context.getPackageCodePath());
            Enumeration<String> entries = dex.entries();
            while (entries.hasMoreElements()) {
                String n = entries.nextElement();
                if (n.indexOf('$') < 0 && n.startsWith(prefix)) {
                    names.add(n);
                }
            }
            return;
        } catch (Throwable ignored) {
        }
        try {
            Enumeration<URL> roots = loader.getResources("");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File root = new File(url.toURI());
                    scanDirectory(root, root.getAbsolutePath().length() + 1, prefix, names);
                }
            }
        } catch (Exception e) {
            android.util.Log.e(TAG, "Couldn't scan for model classes", e);
        }
    }

    private static void scanDirectory(File dir, int rootLength, String prefix, Set<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                scanDirectory(f, rootLength, prefix, names);
            } else if (f.getName().endsWith(".class") && f.getName().indexOf('$') < 0) {
                String path = f.getAbsolutePath();
                String n = path.substring(rootLength, path.length() - 6).replace(File.separatorChar, '.');
                if (n.startsWith(prefix)) {
                    names.add(n);
                }
            }
        }
    }
}
