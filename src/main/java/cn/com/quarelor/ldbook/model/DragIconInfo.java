/*
 * Persists the tiles of an app grid in the ActiveAndroid table dragiconinfo, with one row per
 * drawable id. insert seeds rows and skips icons already stored, updateContent and updateType each
 * rewrite one column by resIconId through a raw SQLite update, and getAll reads back only rows
 * with type 0, sorted by position. Hiding a tile with updateType(1, id) therefore drops it from
 * getAll while its stored position stays in place for when it is shown again.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * A tile of the local application grid: its drawable id, label, order and on/off state
 * (type 0 = shown, 1 = hidden).
 */
@Table(name = "dragiconinfo")
public class DragIconInfo extends Model {
    @Column(name = "name")
    private String name;
    @Column(name = "resIconId")
    private int resIconId;
    /**
     * Read only by the ASC ordering in getAll and written by updateContent; equal positions leave
     * the order between those tiles to SQLite.
     */
    @Column(name = "position")
    private int position;
    @Column(name = "type")
    private int type;

    public DragIconInfo() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResIconId() {
        return resIconId;
    }

    public void setResIconId(int resIconId) {
        this.resIconId = resIconId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The shown tiles, in their stored order. */
    public static List<DragIconInfo> getAll() {
        // Type 1 rows are left out here, so a hidden tile never reaches the grid even though its
        // row still exists.
        return new Select().from(DragIconInfo.class).where("type = ?", 0)
                .orderBy("position ASC").execute();
    }

    /** Stores the tiles; a tile whose icon is already stored is not stored twice. */
    public static void insert(List<DragIconInfo> items) {
        // Opening one transaction around the whole loop makes the existence checks and saves
        // commit together; endTransaction in finally rolls back if any step throws before
        // setTransactionSuccessful.
        SQLiteDatabase db = Cache.openDatabase();
        db.beginTransaction();
        try {
            for (DragIconInfo item : items) {
                DragIconInfo old = new Select().from(DragIconInfo.class)
                        .where("resIconId = ?", item.getResIconId()).executeSingle();
                // A tile whose icon is already stored is skipped entirely, so re-seeding never
                // overwrites a stored position or type with the incoming values.
                if (old == null) {
                    item.save();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static void deleteAll() {
        new Delete().from(DragIconInfo.class).execute();
    }

    /** Writes the grid index of the tile with this icon. */
    public static void updateContent(int position, int resIconId) {
        SQLiteDatabase database = Cache.openDatabase();
        ContentValues values = new ContentValues();
        values.put("position", position);
        // Every row with this icon gets the new position; if no row matches, the update changes
        // nothing and no row is inserted.
        database.update("dragiconinfo", values, "resIconId=?", new String[]{String.valueOf(resIconId)});
    }

    /** 0 = shown, 1 = hidden; a tile that is not stored counts as shown. */
    public static int getType(int resIconId) {
        DragIconInfo info = new Select().from(DragIconInfo.class)
                .where("resIconId = ?", resIconId).executeSingle();
        // An icon with no row counts as 0, so getType(id) is 0 both before insert and after a tile
        // is shown.
        return info == null ? 0 : info.getType();
    }

    public static void updateType(int type, int resIconId) {
        SQLiteDatabase database = Cache.openDatabase();
        ContentValues values = new ContentValues();
        values.put("type", type);
        // As in updateContent, an icon with no stored row is left unchanged, so hiding a tile
        // before it is inserted has no effect.
        database.update("dragiconinfo", values, "resIconId=?", new String[]{String.valueOf(resIconId)});
    }
}
