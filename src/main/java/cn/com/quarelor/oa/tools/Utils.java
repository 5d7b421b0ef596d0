package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

/**
 * The OA side's helpers, beside the shared ones of cn.com.quarelor.ldbook.tools.Utils.
 */
public class Utils extends cn.com.quarelor.ldbook.tools.Utils {

    /** The present moment as "yyyy-MM-dd HH:mm:ss". */
    public static String currentTimes() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
                .format(new java.util.Date());
    }

    /** Whether a network connection is up. */
    public static boolean isNetworkAvailable(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Bytes as B, KB, MB or GB with up to two decimals. */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** Hides the zoom buttons through WebSettings.setDisplayZoomControls(args[0]). */
    public static void setZoomControlGoneX(WebSettings settings, Object... args) {
        try {
            settings.getClass().getMethod("setDisplayZoomControls", boolean.class).invoke(settings, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Hides the zoom buttons of older WebViews, whose zoom manager has no setter. */
    public static void setZoomControlGone(WebView view) {
        try {
            Field field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            field.set(view, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The query parameters of a URL (after "?"), URL-decoded; empty when there is none. */
    public static java.util.Map<String, String> URLRequest(String url) {
        java.util.Map<String, String> map = new java.util.HashMap<String, String>();
        if (url == null) {
            return map;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return map;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = java.net.URLDecoder.decode(value, "UTF-8");
            } catch (Exception e) {
                // keep the raw value
            }
            map.put(key, value);
        }
        return map;
    }

    private static long lastClickTime;

    /** The present moment as "yyyy-MM-dd HH:mm", shown as the last refresh time of lists. */
    public static String getTime() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).format(new java.util.Date());
    }

    /** Millis of a time in java.util.Date text form ("EEE MMM dd HH:mm:ss zzz yyyy"), else of "yyyy-MM-dd HH:mm:ss"; 0 when neither parses. */
    public static long getCSTDateTime(String time) {
        if (time == null || time.trim().length() == 0) {
            return 0;
        }
        try {
            return new java.text.SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", java.util.Locale.US).parse(time.trim()).getTime();
        } catch (Exception e) {
            return getDateTime(time.trim());
        }
    }

    /** "yyyy-MM-dd" of a year, a month (1-12) and a day. */
    public static String getDate(int year, int month, int day) {
        return String.format(java.util.Locale.CHINA, "%04d-%02d-%02d", year, month, day);
    }

    /** The weekday of a time, e.g. "星期一". */
    public static String getWeek(long time) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(time);
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        return weeks[calendar.get(java.util.Calendar.DAY_OF_WEEK) - 1];
    }

    /** A time as "yyyy-MM-dd HH:mm". */
    public static String getFormatDateTime(long time) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).format(new java.util.Date(time));
    }

    /** A badge count: "99+" above 99. */
    public static String convertNum(int num) {
        return num > 99 ? "99+" : String.valueOf(num);
    }

    /** The 4 bytes of an int, high byte first (the length prefix of the upload bodies). */
    public static byte[] int2Byte(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** True when called again within 800 ms of the previous call (a double tap). */
    public static synchronized boolean isFastClick() {
        long now = android.os.SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < 800;
        lastClickTime = now;
        return fast;
    }

    /** A bitmap of an image file, scaled down to fit the screen; null when it cannot be read. */
    public static android.graphics.Bitmap decodeFile(String path) {
        return cn.com.quarelor.ldbook.util.DisplayUtil.decodeFile(path);
    }

    /** The file path of a content:// or file:// uri. */
    public static String getPath(Context context, android.net.Uri uri) {
        return FileUtil.getPath(context, uri);
    }
}
