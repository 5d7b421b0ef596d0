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
    public static void setZoomControlGoneX(WebSettings settings, Object[] args) {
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
}
