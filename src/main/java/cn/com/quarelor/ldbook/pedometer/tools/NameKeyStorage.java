/*
 * Wraps one private SharedPreferences file with typed getters and setters. Missing keys get fixed
 * defaults, and every write is committed synchronously. Static helpers format timestamps or name a
 * date's weekday, each with a fresh SimpleDateFormat in the device's default time zone.
 */
package cn.com.quarelor.ldbook.pedometer.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import cn.com.quarelor.ldbook.MyApp;

/**
 * Small key-value store (preferences file "name_key_storage") plus date labels.
 */
public class NameKeyStorage {

    private static final String FILE_NAME = "name_key_storage";
    /**
     * Ordered from Sunday to match Calendar.DAY_OF_WEEK, whose values run 1 to 7 starting with
     * Sunday.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private final SharedPreferences preferences;

    public NameKeyStorage() {
        // Uses the application context, so an instance can be created anywhere, including field
        // initialisers in activities.
        this(MyApp.getContext());
    }

    public NameKeyStorage(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Missing keys read as ""; the pedometer baseline code treats that as "never set".
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // commit writes synchronously on the calling thread, so the value is stored when this
        // returns, at the cost of blocking that thread; the other setters and remove do the same.
        preferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key) {
        // Missing keys read as false here and as 0 in getInt.
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void remove(String key) {
        preferences.edit().remove(key).commit();
    }

    private static String format(String pattern, long time) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads;
        // the time is rendered in the default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** Today as MM-dd. */
    public static String getDateMMdd() {
        return format("MM-dd", System.currentTimeMillis());
    }

    public static String getDateMMdd(long time) {
        return format("MM-dd", time);
    }

    public static String getDateMMddHHmm(long time) {
        return format("MM-dd HH:mm", time);
    }

    public static String getDateHHmm(long time) {
        return format("HH:mm", time);
    }

    public static String getDateYyyyMMddHHmm(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * Weekday name of a yyyy-MM-dd date ("" if it does not parse).
     */
    public static String getWeekOfDate(String date) {
        try {
            // A null date makes parse throw NullPointerException, and text that does not begin
            // with a yyyy-MM-dd date throws ParseException; both are caught below.
            Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(d);
            // Example: a Sunday gives DAY_OF_WEEK 1 and index 0; a Saturday gives 7 and index 6.
            return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        } catch (NullPointerException e) {
            return "";
        }
    }
}
