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
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "昨天 HH:mm";
        } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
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

    /**
     * Deletes the files of a chat's file messages (their file_path) and then the chat's own
     * folder under the storage base.
     */
    public static void deleteChatContent(java.util.List<cn.com.quarelor.ldbook.model.MessagePojo> messages, String dir) {
        if (messages != null) {
            for (cn.com.quarelor.ldbook.model.MessagePojo message : messages) {
                String path = message.getFilePath();
                if (path != null && path.length() > 0) {
                    new java.io.File(path).delete();
                }
            }
        }
        if (dir != null) {
            deleteTree(new java.io.File(dir));
        }
    }

    private static void deleteTree(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    /**
     * Chat row time text ("yyyy-MM-dd HH:mm:ss", local clock) of a time on the server clock.
     */
    public static String chatTimeString(long serverTime) {
        return new SimpleDateFormat(FULL_PATTERN, Locale.CHINA).format(new Date(Utils.getTrueTime(serverTime)));
    }

    /** Local-clock millis of a chat row time text (0 when it cannot be read). */
    public static long parseChatTime(String text) {
        if (text == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(FULL_PATTERN, Locale.CHINA).parse(text).getTime();
        } catch (Exception e) {
            try {
                return Long.parseLong(text.trim());
            } catch (NumberFormatException n) {
                return 0;
            }
        }
    }

    /** Whole minutes between two chat row times. */
    public static long getIntervalTime(String start, String end) {
        return getIntervalTime(parseChatTime(start), parseChatTime(end));
    }

    /** Whole minutes from a chat row time to a time on the server clock (e.g. currentTime()). */
    public static long getIntervalTime(String start, long serverEnd) {
        return getIntervalTime(parseChatTime(start), Utils.getTrueTime(serverEnd));
    }

    /** Chat time-separator label of a chat row time. */
    public static String getTimeschatString(String rowTime) {
        return getTimestampString(new Date(parseChatTime(rowTime)));
    }

    /**
     * Chat time-separator label of a message time (server clock): as getTimestampString.
     */
    public static String getTimeschatString(long serverTime) {
        return getTimestampString(new Date(Utils.getTrueTime(serverTime)));
    }

    /**
     * Time label of a notice-list message (server clock).
     */
    public static String msgTime(long serverTime) {
        return getTimestampString(new Date(Utils.getTrueTime(serverTime)));
    }

    /**
     * Turns stored messages into chat rows: a time row (plain ItemRow) before the first message
     * and before any message more than 5 minutes after the previous time row, then the message
     * row of the message's kind. lastTimeRow is the time row already shown before these messages.
     */
    public static java.util.List<cn.com.quarelor.ldbook.model.ItemRow> convertChatRow(
            java.util.List<cn.com.quarelor.ldbook.model.MessagePojo> pojos,
            cn.com.quarelor.ldbook.model.ItemRow lastTimeRow) {
        java.util.List<cn.com.quarelor.ldbook.model.ItemRow> rows =
                new java.util.ArrayList<cn.com.quarelor.ldbook.model.ItemRow>();
        long lastTime = lastTimeRow != null ? parseChatTime(lastTimeRow.getTime()) : Long.MIN_VALUE;
        for (cn.com.quarelor.ldbook.model.MessagePojo pojo : pojos) {
            long time = Utils.getTrueTime(pojo.getCreateTime());
            if (lastTime == Long.MIN_VALUE || getIntervalTime(lastTime, time) > 5) {
                rows.add(new cn.com.quarelor.ldbook.model.ItemRow(pojo.getCreateTime()));
                lastTime = time;
            }
            rows.add(cn.com.quarelor.ldbook.model.ChatRows.fromPojo(pojo));
        }
        return rows;
    }
}
