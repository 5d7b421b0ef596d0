package cn.com.quarelor.ldbook.util;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import cn.com.quarelor.ldbook.MyApp;

/**
 * Date formatting for logs, chat rows and the gesture lock.
 */
public class DateUtil {

    private static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * yyyy-MM-dd HH:mm:ss.SSS of a millisecond time.
     */
    public static String formatTimes(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(millis));
    }

    /**
     * The current local time as yyyy-MM-dd HH:mm:ss.
     */
    public static String msgCurrentTime() {
        return new SimpleDateFormat(FULL_PATTERN, Locale.CHINA).format(new Date());
    }

    /**
     * The current time on the server clock used for message times (MyApp.getCurrentTime()).
     */
    public static long currentTime() {
        MyApp app = MyApp.getInstance();
        return app != null ? app.getCurrentTime() : System.currentTimeMillis();
    }

    /**
     * Whole minutes from start to end (both in milliseconds).
     */
    public static long getIntervalTime(long start, long end) {
        return (end - start) / (60 * 1000);
    }

    /**
     * Seconds as m:ss (record lengths).
     */
    public static String formatTimeByS(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.CHINA, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Chat-list label: HH:mm today, "昨天 HH:mm" yesterday, MM-dd HH:mm this year,
     * yyyy-MM-dd HH:mm before.
     */
    public static String getTimestampString(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            if (days == 0) {
                pattern = "HH:mm";
            } else if (days == 1) {
                pattern = "昨天 HH:mm";
            } else {
                pattern = "MM-dd HH:mm";
            }
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) || "samsung".equalsIgnoreCase(Build.BRAND);
    }
}
