package cn.com.quarelor.ldbook.util;

import android.content.res.Resources;

/**
 * dp/px conversion with the system display density.
 */
public class DisplayUtil {

    public static int convertDIP2PX(float dip) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    public static int dip2px(float dip) {
        return convertDIP2PX(dip);
    }

    public static int convertPX2DIP(float px) {
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    public static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Decodes an image file, sampled down so that it is not much larger than the screen; null if
     * the file cannot be decoded.
     */
    public static android.graphics.Bitmap decodeFile(String path) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);
        int max = Math.max(screenWidth(), screenHeight());
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (max > 0 && side / (sample * 2) >= max) {
            sample *= 2;
        }
        options = new android.graphics.BitmapFactory.Options();
        options.inSampleSize = sample;
        return android.graphics.BitmapFactory.decodeFile(path, options);
    }

    /**
     * The largest pixel count worth decoding for this screen: twice the screen's pixels, so a
     * crop can still zoom in a little.
     */
    public static int getMaxNumOfPixels(android.content.Context context) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels * metrics.heightPixels * 2;
    }

    /**
     * The inSampleSize that keeps the decoded bitmap within minSideLength per side (-1 = no
     * limit) and maxNumOfPixels (-1 = no limit): a power of two up to 8, then a multiple of 8.
     */
    public static int computeSampleSize(android.graphics.BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int initialSize = 1;
        if (w > 0 && h > 0) {
            int lowerBound = (maxNumOfPixels == -1) ? 1
                    : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
            int upperBound = (minSideLength == -1) ? 128
                    : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
            if (upperBound < lowerBound) {
                initialSize = lowerBound;
            } else if (maxNumOfPixels == -1 && minSideLength == -1) {
                initialSize = 1;
            } else if (minSideLength == -1) {
                initialSize = lowerBound;
            } else {
                initialSize = upperBound;
            }
        }
        if (initialSize <= 8) {
            int rounded = 1;
            while (rounded < initialSize) {
                rounded <<= 1;
            }
            return rounded;
        }
        return (initialSize + 7) / 8 * 8;
    }
}
