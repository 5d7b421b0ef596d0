package cn.com.quarelor.oa.tools;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build configuration by key: the values of config.properties, overridden in memory by putValue.
 * A value may refer to another key as ${KEY}; the reference is resolved when the value is read,
 * so an override of a base address (e.g. WEB_URL) also moves every address built on it.
 * ${KEY%/} is the value without its trailing slash.
 */
public class Constant {
    private static final Pattern REFERENCE = Pattern.compile("\\$\\{(\\w+)(%/)?\\}");
    private static final int MAX_DEPTH = 8;

    private static final IConfig config = new ConfigProperties(null);
    private static final Map<String, String> overrides = new ConcurrentHashMap<String, String>();
    private static final List<Runnable> changeListeners = new CopyOnWriteArrayList<Runnable>();

    /**
     * Template (one %s: the login name) of the request for a user's OA id. Follows FUNCTION_URL.
     */
    public static String REQUEST_OA_ID = requestOaId();

    /**
     * The value of key with ${KEY} references resolved, or "" when the key is absent.
     */
    public static String getValue(String key) {
        String value = resolve(key, 0);
        return value == null ? "" : value;
    }

    /**
     * The value of key read as an int, or def when it is absent or not a number.
     */
    public static int getValue(String key, int def) {
        String value = resolve(key, 0);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Overrides key in memory for the rest of the process; a null value drops the override.
     */
    public static void putValue(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            overrides.remove(key);
        } else {
            overrides.put(key, value);
        }
        REQUEST_OA_ID = requestOaId();
        for (Runnable listener : changeListeners) {
            listener.run();
        }
    }

    /**
     * Runs listener after every putValue, for values derived from this configuration.
     */
    public static void addOnChangeListener(Runnable listener) {
        if (listener != null) {
            changeListeners.add(listener);
        }
    }

    private static String resolve(String key, int depth) {
        if (key == null) {
            return null;
        }
        String value = overrides.get(key);
        if (value == null) {
            value = config.getValue(key);
        }
        if (value == null || depth >= MAX_DEPTH || value.indexOf("${") < 0) {
            return value;
        }
        Matcher matcher = REFERENCE.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String ref = resolve(matcher.group(1), depth + 1);
            if (ref != null && matcher.group(2) != null) {
                ref = ref.replaceAll("/+$", "");
            }
            matcher.appendReplacement(sb, Matcher.quoteReplacement(ref == null ? "" : ref));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    private static boolean getBoolean(String key) {
        String value = getValue(key).trim();
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    private static String requestOaId() {
        return FUNCTION_URL() + "login_getOaIdByLoginName.do?loginName=%s";
    }

    /** The application's identity name, tested for per-site behaviour. */
    public static String APP() {
        return getValue("APP");
    }

    public static boolean PAD_FLAG() {
        return getBoolean("PAD_FLAG");
    }

    /** Whether LogsUtil writes its daily log files. */
    public static boolean LOG() {
        return getBoolean("LOG");
    }

    /** Base address (ending in /) of the IM web server in customized builds. */
    public static String WEB_URL() {
        return getValue("WEB_URL");
    }

    public static String TCP_IP() {
        return getValue("TCP_IP");
    }

    public static int TCP_POST() {
        return getValue("TCP_POST", 0);
    }

    /** Base address (ending in /) of the OA function server. */
    public static String FUNCTION_URL() {
        return getValue("FUNCTION_URL");
    }

    /** Base address (ending in /) of the workflow server. */
    public static String WORKFLOW_URL() {
        return getValue("WORKFLOW_URL");
    }

    public static String ERSUNSHINE_URL() {
        return getValue("ERSUNSHINE");
    }

    public static String TRUE_IDS() {
        return getValue("TrueIDS");
    }

    public static String MAIL_BASE_URL() {
        return getValue("MAIL_BASE_URL");
    }

    public static String QDADDRESS() {
        return getValue("QDADDRESS");
    }

    public static String FILEBASEURL() {
        return getValue("FILEBASEURL");
    }

    public static String FRIENDSCIRCLE() {
        return getValue("FRIENDSCIRCLE");
    }

    public static String CUSTOMIZEDUPDATE() {
        return getValue("CUSTOMIZEDUPDATE");
    }

    /** Template with one %s (the OA user id). */
    public static String MAIN_COLUMN() {
        return getValue("MAIN_COLUMN");
    }

    /** Template with one %s (the OA user id). */
    public static String BEGIN_COLUMN() {
        return getValue("BEGIN_COLUMN");
    }

    /** Template with one %s (the OA user id). */
    public static String MAIN_UNREAD() {
        return getValue("MAIN_UNREAD");
    }

    /** Template with one %s (the URL-encoded OA user id). */
    public static String AVATER_URL() {
        return getValue("AVATER_URL");
    }

    /** Prefix to which the user id is appended. */
    public static String CAR_STATE_URL() {
        return getValue("CAR_STATE_URL");
    }

    public static String MEETING_ROOM_STATE_URL() {
        return getValue("MEETING_ROOM_STATE_URL");
    }

    public static String SPEAK_URL() {
        return getValue("SPEAK_URL");
    }

    public static int SMS_REMIND() {
        return getValue("SMS_REMIND", 0);
    }

    public static int ITEM_ICON() {
        return getValue("ITEM_ICON", 0);
    }

    public static int FAV_FALG() {
        return getValue("FAV_FALG", 0);
    }

    /** 1: leaving a document with unsent changes saves them on the server (暂存). */
    public static int TEMP_SAVE() {
        return getValue("TEMP_SAVE", 0);
    }

    public static int HANDLE_FORWARD() {
        return getValue("HANDLE_FORWARD", 0);
    }

    public static int FILE_NUM() {
        return getValue("FILE_NUM", 0);
    }

    public static int CLOUD_SHARE() {
        return getValue("CLOUD_SHARE", 0);
    }
}
