package cn.com.quarelor.word.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Base64;

import cn.com.quarelor.word.activity.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Unit conversion, bitmap decoding and small helpers of the word pad. Page coordinates are kept in
 * screen pixels locally and on a 1024-wide basis on the server.
 */
public class DisplayUtil {

    private static final String PREFS_NAME = "word_preference";
    /** Width of an A4 page in cm; the page spans the screen width. */
    private static final float PAGE_WIDTH_CM = 21.0f;
    private static final int MAX_DECODE_SIZE = 1024;

    public static int convertDIP2PX(float dip) {
        return (int) (convertDIP2PXF(dip) + 0.5f);
    }

    public static float convertDIP2PXF(float dip) {
        return dip * MyApplication.getDispalyMetrics().density;
    }

    public static int dip2px(float dip) {
        return convertDIP2PX(dip);
    }

    public static int sp2px(float sp) {
        return (int) (sp * MyApplication.getDispalyMetrics().scaledDensity + 0.5f);
    }

    public static String getPrefs(String key) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static void setPrefs(String key, String value) {
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    /**
     * A stamp size is given in hundredths of a centimetre. The page is an A4 sheet spanning the
     * screen width, so 420 (4.2 cm) on a 1050 px wide screen is 210 px.
     */
    public static int stampCm2Px(int cmFactor, Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return (int) (cmFactor / 100.0f * width / PAGE_WIDTH_CM);
    }

    /**
     * Decodes a base64 image and paints every visible pixel with the given colour, keeping the
     * image's own alpha.
     */
    public static Bitmap base64ToBitmap(String data, int color) {
        if (data == null) {
            return null;
        }
        String raw = data;
        int comma = raw.indexOf("base64,");
        if (comma >= 0) {
            raw = raw.substring(comma + 7);
        }
        byte[] bytes = Base64.decode(raw, Base64.DEFAULT);
        Bitmap source = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (source == null) {
            return null;
        }
        Bitmap tinted = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tinted);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        source.recycle();
        return tinted;
    }

    /** Factor from local x to the server's 1024-wide basis. */
    public static float getScaleXLocalToWeb() {
        return 1024.0f / MyApplication.getDispalyMetrics().widthPixels;
    }

    /** Factor from local y to the server's basis; pages keep their aspect, so it equals x. */
    public static float getScaleYLocalToWeb() {
        return getScaleXLocalToWeb();
    }

    public static BitmapFactory.Options getBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    /** Decodes an image file, subsampled so that neither side is much beyond 1024 px. */
    public static Bitmap decodeFile(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, MAX_DECODE_SIZE, MAX_DECODE_SIZE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (height / (inSampleSize * 2) >= reqHeight || width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    public static String getCurrentDateSecond() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** Query parameters of a URL, decoded as UTF-8: "a?x=1&y=2" gives {x=1, y=2}. */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (url == null) {
            return params;
        }
        int q = url.indexOf('?');
        if (q < 0) {
            return params;
        }
        String query = url.substring(q + 1);
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            params.put(key, value);
        }
        return params;
    }

    /** Writes the bitmap as PNG to the path, replacing any file there. */
    public static boolean saveBitmap2Img(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(file);
            return bitmap.compress(path.toLowerCase().endsWith(".jpg") || path.toLowerCase().endsWith(".jpeg")
                    ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
