/*
 * Reads the current width and height in pixels from the display metrics of the given context's
 * resources, so the values are those that context reports.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics.
 */
public class CommonUtils {

    public static int getWidthPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getHeightPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
