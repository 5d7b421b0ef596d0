/*
 * Small stand-in for the ActiveAndroid ORM library (com.activeandroid), written for this project.
 */
package com.activeandroid.util;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public final class SQLiteUtils {

    private SQLiteUtils() {
    }

    public static void execSql(String sql) {
        Cache.openDatabase().execSQL(sql);
    }

    public static void execSql(String sql, Object[] bindArgs) {
        Cache.openDatabase().execSQL(sql, bindArgs);
    }

    public static <T extends Model> List<T> rawQuery(Class<? extends Model> type, String sql, String[] selectionArgs) {
        Cursor cursor = Cache.openDatabase().rawQuery(sql, selectionArgs);
        try {
            return processCursor(type, cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the first column of the first row as an int; 0 when there is no row or it is NULL.
     */
    public static int countQuery(String sql, String[] selectionArgs) {
        Cursor cursor = Cache.openDatabase().rawQuery(sql, selectionArgs);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> processCursor(Class<? extends Model> type, Cursor cursor) {
        List<T> entities = new ArrayList<T>();
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            // Each row gets a new instance and every failed construction is rethrown, unlike
            // ActiveAndroid, which reuses an entity cached under the row's id and only logs
            // failures other than a missing constructor, returning the rows read so far.
            while (cursor.moveToNext()) {
                Model entity = constructor.newInstance();
                entity.loadFromCursor(cursor);
                entities.add((T) entity);
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(type.getName() + " needs a constructor without arguments", e);
        } catch (InstantiationException e) {
            throw new IllegalStateException("Couldn't create " + type.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Couldn't create " + type.getName(), e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Couldn't create " + type.getName(), e.getCause());
        }
        return entities;
    }
}
