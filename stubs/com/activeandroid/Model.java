/*
 * Small stand-in for the ActiveAndroid ORM library (com.activeandroid), written for this project.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

/**
 * Base class of a table row: @Column fields are stored in the table of the class's @Table,
 * with an INTEGER PRIMARY KEY AUTOINCREMENT id column.
 */
public abstract class Model {

    /**
     * The id is public here, while ActiveAndroid keeps mId private and exposes it only through
     * getId().
     */
    public Long mId = null;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    /**
     * Sets the row id; save() then updates that row (or inserts when the id is null).
     */
    public final void setId(Long id) {
        mId = id;
    }

    /**
     * Inserts the row when it has no id yet (and takes the new id), otherwise updates it.
     */
    public final Long save() {
        Class<? extends Model> type = getClass();
        // The table is created on first save if the class was not registered, which ActiveAndroid
        // does not do; there an unregistered model has no table.
        Cache.ensureTable(type);
        TableInfo info = Cache.getTableInfo(type);
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues values = new ContentValues();
        for (Map.Entry<Field, String> entry : info.getColumns().entrySet()) {
            if (entry.getValue().equalsIgnoreCase(info.getIdName())) {
                continue;
            }
            try {
                putValue(values, entry.getValue(), entry.getKey().getType(), entry.getKey().get(this));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        if (mId == null) {
            long id = db.insert(info.getTableName(), null, values);
            // A failed insert leaves the id null, unlike ActiveAndroid, which stores the -1 that
            // insert returns.
            mId = id == -1 ? null : id;
        } else {
            db.update(info.getTableName(), values, info.getIdName() + "=?", new String[]{mId.toString()});
        }
        // Neither save nor delete sends a change notification through the content resolver, as
        // ActiveAndroid does after writing a row.
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = Cache.getTableInfo(getClass());
        Cache.openDatabase().delete(info.getTableName(), info.getIdName() + "=?", new String[]{mId.toString()});
    }

    /**
     * Fills the fields from the cursor's current row; columns the cursor lacks are left as they are.
     */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = Cache.getTableInfo(getClass());
        int idIndex = cursor.getColumnIndex(info.getIdName());
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            mId = cursor.getLong(idIndex);
        }
        for (Map.Entry<Field, String> entry : info.getColumns().entrySet()) {
            int index = cursor.getColumnIndex(entry.getValue());
            if (index < 0) {
                continue;
            }
            Field field = entry.getKey();
            Class<?> t = field.getType();
            try {
                if (cursor.isNull(index)) {
                    if (!t.isPrimitive()) {
                        field.set(this, null);
                    }
                    continue;
                }
                Object value = readValue(cursor, index, t);
                if (value != null) {
                    field.set(this, value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object readValue(Cursor c, int i, Class<?> t) {
        if (t == String.class) {
            return c.getString(i);
        } else if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == short.class || t == Short.class) {
            return c.getShort(i);
        } else if (t == byte.class || t == Byte.class) {
            return (byte) c.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            return c.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            return c.getDouble(i);
        } else if (t == char.class || t == Character.class) {
            String s = c.getString(i);
            return s.length() > 0 ? s.charAt(0) : null;
        } else if (t == byte[].class) {
            return c.getBlob(i);
        } else if (t == java.sql.Date.class) {
            return new java.sql.Date(c.getLong(i));
        } else if (t == java.util.Date.class) {
            return new java.util.Date(c.getLong(i));
        } else if (Calendar.class.isAssignableFrom(t)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(c.getLong(i));
            return calendar;
        } else if (t.isEnum()) {
            return Enum.valueOf((Class<Enum>) t, c.getString(i));
        } else if (Model.class.isAssignableFrom(t)) {
            Class<? extends Model> type = (Class<? extends Model>) t;
            // A referenced model is fetched by a fresh query every time; ActiveAndroid first looks
            // the row up in its entity cache.
            return new Select().from(type)
                    .where(Cache.getTableInfo(type).getIdName() + "=?", c.getLong(i)).executeSingle();
        }
        return null;
    }

    private static void putValue(ContentValues values, String column, Class<?> t, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String || value instanceof Character || value instanceof Enum) {
            values.put(column, value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Short) {
            values.put(column, (Short) value);
        } else if (value instanceof Byte) {
            values.put(column, (Byte) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else if (value instanceof java.util.Date) {
            values.put(column, ((java.util.Date) value).getTime());
        } else if (value instanceof Calendar) {
            values.put(column, ((Calendar) value).getTimeInMillis());
        } else if (value instanceof Model) {
            Long id = ((Model) value).getId();
            if (id == null) {
                values.putNull(column);
            } else {
                values.put(column, id);
            }
        } else {
            values.put(column, value.toString());
        }
    }
}
