package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.MimeTypeMap;

import cn.com.quarelor.ldbook.MyApp;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time, size and file-type helpers used by the chat and notice screens.
 */
public class Utils {

    private static long zoneOffset() {
        return TimeZone.getTimeZone(TimeZone.getDefault().getID()).getRawOffset();
    }

    /**
     * Server time to device time: the inverse of MyApp.getCurrentTime(), i.e. the value plus the
     * stored server offset (timeDiff) and the zone's raw UTC offset.
     */
    public static long getTrueTime(long serverTime) {
        return serverTime + MyApp.getInstance().getTimeDiff() + zoneOffset();
    }

    /** Device time back to server time (inverse of getTrueTime). */
    public static long getServerTime(long trueTime) {
        return trueTime - MyApp.getInstance().getTimeDiff() - zoneOffset();
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String getFormatDateTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String getFormatDateTime2(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** "yyyy年MM月dd日". */
    public static String getFormatDateTime3(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(time));
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd HH:mm"); 0 when the text is no such time. */
    public static long getDateTime(String text) {
        if (text == null) {
            return 0;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim()).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return 0;
    }

    public static int convertDIP2PX(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    /** MIME type from the file extension; the wildcard type when unknown. */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type != null) {
                return type;
            }
            if ("jpg".equals(ext) || "jpeg".equals(ext)) {
                return "image/jpeg";
            } else if ("png".equals(ext)) {
                return "image/png";
            } else if ("gif".equals(ext)) {
                return "image/gif";
            } else if ("bmp".equals(ext)) {
                return "image/bmp";
            } else if ("webp".equals(ext)) {
                return "image/webp";
            }
        }
        return "*/*";
    }

    /** A large or extra-large screen counts as a tablet. */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
