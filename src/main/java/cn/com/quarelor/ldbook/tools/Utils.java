package cn.com.quarelor.ldbook.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;

import com.activeandroid.Cache;

import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.PersonPojo;

/**
 * Screen sizes and the local rename of a user.
 */
public class Utils {

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int convertDIP2PX(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /**
     * Applies a changed display name locally: the person table, the name cache and the cached
     * PersonPojo.
     */
    public static void changeName(String uid, String name) {
        if (uid == null || name == null) {
            return;
        }
        try {
            SQLiteDatabase db = Cache.openDatabase();
            db.execSQL("UPDATE person SET nick_name = ? WHERE pid = ?", new Object[]{name, uid});
        } catch (Exception e) {
            Logger.e("changeName: " + e.getMessage());
        }
        IMCache cache = IMCache.getInstance();
        cache.getNickNameCache().edit().putString(uid, name).commit();
        PersonPojo person = cache.getPersonsCache().get(uid);
        if (person != null) {
            person.setName(name);
        }
    }

    /** Millis of a "yyyy-MM-dd HH:mm:ss" time; 0 when it does not parse. */
    public static long getDateTime(String time) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
