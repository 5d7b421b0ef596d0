/*
 * Keeps the application grid in the dragiconhttpinfo table through ActiveAndroid, keyed by pid.
 * batchJson merges a server JSON array inside one transaction, reading fields through optString's
 * key fallbacks, and then posts an event. getAll and getAllSwitch read rows by position, while
 * updateSwitch and updateContent write single columns straight to SQLite.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.com.quarelor.ldbook.event.ApplicationEvent;
import de.greenrobot.event.EventBus;

/**
 * An application of the server-driven grid (mobileApp_getApps4Mobile.do). isSwtich "0" = shown,
 * "1" = hidden; position is the grid order.
 */
@Table(name = "dragiconhttpinfo")
public class DragIconHttpInfo extends Model {
    @Column(name = "pid")
    private String pid;
    @Column(name = "name")
    private String name;
    @Column(name = "resIconId")
    private String resIconId;
    @Column(name = "appType")
    private String appType;
    @Column(name = "iosUrl")
    private String iosUrl;
    @Column(name = "packageName")
    private String packageName;
    @Column(name = "isSwtich")
    private String isSwtich;
    @Column(name = "position")
    private int position;

    public DragIconHttpInfo() {
        super();
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResIconId() {
        return resIconId;
    }

    public void setResIconId(String resIconId) {
        this.resIconId = resIconId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getIosUrl() {
        return iosUrl;
    }

    public void setIosUrl(String iosUrl) {
        this.iosUrl = iosUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getIsSwtich() {
        return isSwtich;
    }

    public void setIsSwtich(String isSwtich) {
        this.isSwtich = isSwtich;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public static List<DragIconHttpInfo> getAll() {
        return new Select().from(DragIconHttpInfo.class).orderBy("position ASC").execute();
    }

    /** The switched-on applications, in grid order. */
    public static List<DragIconHttpInfo> getAllSwitch() {
        return new Select().from(DragIconHttpInfo.class).where("isSwtich = ?", "0")
                .orderBy("position ASC").execute();
    }

    public static void updateSwitch(String isSwtich, String pid) {
        // Writes the column directly by pid, bypassing the model, so DragIconHttpInfo objects
        // already loaded keep the old value and an unknown pid changes nothing.
        SQLiteDatabase database = Cache.openDatabase();
        ContentValues values = new ContentValues();
        values.put("isSwtich", isSwtich);
        database.update("dragiconhttpinfo", values, "pid=?", new String[]{pid});
    }

    public static void updateContent(int position, String pid) {
        // Same direct write as updateSwitch, for the grid position.
        SQLiteDatabase database = Cache.openDatabase();
        ContentValues values = new ContentValues();
        values.put("position", position);
        database.update("dragiconhttpinfo", values, "pid=?", new String[]{pid});
    }

    public static void Delete() {
        // Removes every row; no event is posted.
        new Delete().from(DragIconHttpInfo.class).execute();
    }

    private static String optString(JSONObject o, String... keys) {
        // Returns the first key present with a non-null value, converted to text, or empty when
        // none match; e.g. keys pid, id on {"id":7} give "7".
        for (String key : keys) {
            if (o.has(key) && !o.isNull(key)) {
                return o.optString(key);
            }
        }
        return "";
    }

    /**
     * Stores the server's application list: known applications (by pid) keep their switch and
     * order, new ones are appended switched on, ones the server no longer sends are removed.
     * Posts an ApplicationEvent when done so the grids reload.
     */
    public static void batchJson(JSONArray array) {
        Set<String> pids = new HashSet<String>();
        SQLiteDatabase db = Cache.openDatabase();
        // All saves and deletes commit together; an exception leaves setTransactionSuccessful
        // uncalled, so endTransaction rolls everything back and no event is posted.
        db.beginTransaction();
        try {
            // New applications are numbered after the existing rows: with 5 stored, the first two
            // new ones without a position get 5 and 6.
            int next = getAll().size();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                String pid = optString(o, "pid", "id");
                // An entry without pid or id is skipped and adds nothing to pids.
                if (TextUtils.isEmpty(pid)) {
                    continue;
                }
                pids.add(pid);
                DragIconHttpInfo info = new Select().from(DragIconHttpInfo.class)
                        .where("pid = ?", pid).executeSingle();
                // Switch and position are set only for new rows, so changes made through
                // updateSwitch and updateContent survive later syncs.
                if (info == null) {
                    info = new DragIconHttpInfo();
                    info.setPid(pid);
                    String sw = optString(o, "isSwtich");
                    // Only an explicit "1" hides a new application; any other or missing value
                    // shows it.
                    info.setIsSwtich("1".equals(sw) ? "1" : "0");
                    // next advances for every new row, even when the server supplied its position.
                    info.setPosition(o.has("position") ? o.optInt("position", next) : next);
                    next++;
                }
                // Descriptive fields are overwritten on every sync; a missing key stores an empty
                // string.
                info.setName(optString(o, "name"));
                info.setResIconId(optString(o, "resIconId", "icon", "iconUrl"));
                info.setAppType(optString(o, "appType", "type"));
                info.setIosUrl(optString(o, "iosUrl", "androidUrl", "url"));
                info.setPackageName(optString(o, "packageName"));
                info.save();
            }
            // Rows whose pid was not in this array are deleted; an array with no usable entries
            // therefore clears the table.
            for (DragIconHttpInfo old : getAll()) {
                if (!pids.contains(old.getPid())) {
                    old.delete();
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Posted after endTransaction, so subscribers reading the table see the committed rows.
        EventBus.getDefault().post(new ApplicationEvent());
    }
}
