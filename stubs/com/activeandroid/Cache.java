/*
 * Small stand-in for the ActiveAndroid ORM library (com.activeandroid), written for this project.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the open database and the table description of each Model class.
 */
public final class Cache {

    private static Context sContext;
    private static DatabaseHelper sDatabaseHelper;
    private static final Map<Class<? extends Model>, TableInfo> sTableInfos =
            new ConcurrentHashMap<Class<? extends Model>, TableInfo>();
    private static final Set<Class<? extends Model>> sCreated =
            Collections.newSetFromMap(new ConcurrentHashMap<Class<? extends Model>, Boolean>());

    private Cache() {
    }

    static synchronized void initialize(Context context, String databaseName, int version,
                                        List<Class<? extends Model>> models) {
        if (sDatabaseHelper != null) {
            return;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sDatabaseHelper = new DatabaseHelper(sContext, databaseName, version, models);
        sDatabaseHelper.getWritableDatabase();
    }

    public static synchronized boolean isInitialized() {
        return sDatabaseHelper != null;
    }

    public static Context getContext() {
        return sContext;
    }

    public static synchronized SQLiteDatabase openDatabase() {
        return helper().getWritableDatabase();
    }

    public static synchronized SQLiteDatabase openReadableDatabase() {
        return helper().getReadableDatabase();
    }

    public static synchronized void dispose() {
        if (sDatabaseHelper != null) {
            sDatabaseHelper.close();
            sDatabaseHelper = null;
        }
        sCreated.clear();
        sContext = null;
    }

    /**
     * Table info is built for any Model class on first request, registered or not, whereas
     * ActiveAndroid returns only the info of registered models; this stub also keeps no cache of
     * loaded Model instances.
     */
    public static TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTableInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sTableInfos.put(type, info);
        }
        return info;
    }

    public static String getTableName(Class<? extends Model> type) {
        return getTableInfo(type).getTableName();
    }

    /**
     * Creates the table of a Model class that was not registered at start, on its first use.
     */
    public static void ensureTable(Class<? extends Model> type) {
        if (sCreated.contains(type)) {
            return;
        }
        SQLiteDatabase db = openDatabase();
        db.execSQL(getTableInfo(type).createTableSql());
        sCreated.add(type);
    }

    static void markCreated(Class<? extends Model> type) {
        sCreated.add(type);
    }

    private static DatabaseHelper helper() {
        if (sDatabaseHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return sDatabaseHelper;
    }
}
