package cn.com.quarelor.oa.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the OA log files.
 */
public class DateUtil {

    private DateUtil() {
    }

    /** Today as yyyy-MM-dd (the name of the day's log file). */
    public static String getDateDayFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** Now in W3C form, e.g. 2016-05-04T13:20:11+08:00. */
    public static String getDateW3CFormat() {
        String s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.CHINA).format(new Date());
        return s.substring(0, s.length() - 2) + ":" + s.substring(s.length() - 2);
    }
}
