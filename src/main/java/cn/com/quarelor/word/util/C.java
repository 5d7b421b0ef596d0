package cn.com.quarelor.word.util;

import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared constants and state of the word pad.
 */
public class C {

    public enum Mode {
        Viewing, Drawing, Big, SELECT, FORM_EDIT, CLICK
    }

    /** Server font names mapped to the asset font keys (file name before the first dot). */
    public static Map<String, String> fontMap = new HashMap<String, String>();

    static {
        fontMap.put("宋体", "sun");
        fontMap.put("仿宋", "fs_GB2312");
        fontMap.put("仿宋_GB2312", "fs_GB2312");
        fontMap.put("sun", "sun");
        fontMap.put("fs_GB2312", "fs_GB2312");
    }

    /** Height of the title bar in dp. */
    public static int TitleBeight = 48;

    /** Default height of the magnifier writing area in dp. */
    public static final int BIG_DEFAULT_HEIGHT = 60;

    /** Current height of the magnifier writing area in dp; changes with the orientation. */
    public static int BigHeight = BIG_DEFAULT_HEIGHT;

    /** The document's truepaper JSON and form fields, handed to the submit screen. */
    public static JSONObject trueJson;
    public static String trueform;

    public static void setZoomControlGone(WebView view) {
        try {
            Class<?> classType = WebView.class;
            java.lang.reflect.Field field = classType.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            field.set(view, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setZoomControlGoneX(WebSettings view, Object[] args) {
        try {
            Method method = view.getClass().getMethod("setDisplayZoomControls", boolean.class);
            method.invoke(view, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
