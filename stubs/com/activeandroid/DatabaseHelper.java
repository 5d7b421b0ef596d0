/*
 * Small stand-in for the ActiveAndroid ORM library (com.activeandroid), written for this project.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Opens the application database and creates one table per registered Model class.
 */
final class DatabaseHelper extends SQLiteOpenHelper {

    private final List<Class<? extends Model>> models;

    DatabaseHelper(Context context, String name, int version, List<Class<? extends Model>> models) {
        super(context, name, null, version);
        this.models = models;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            createTables(db);
        }
    }

    private void createTables(SQLiteDatabase db) {
        for (Class<? extends Model> type : models) {
            db.execSQL(Cache.getTableInfo(type).createTableSql());
            Cache.markCreated(type);
        }
    }
}
