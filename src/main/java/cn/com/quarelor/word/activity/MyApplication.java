/*
 * Keeps process-wide state in static fields: the application context, display metrics, typefaces
 * loaded from assets, a lazily built thread pool, per-id string maps and UI values shared between
 * screens. init must run first, because most other methods use the context and handler map it sets
 * without null checks. setFontFace then fills the typeface map from the assets fonts folder, and
 * both getFontFace methods read from that map.
 */
package cn.com.quarelor.word.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.com.quarelor.word.util.C;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApplication  {

    private static ExecutorService mExecutorService;
    private static Context context;
    private static DisplayMetrics dMetrics;
    private static Map<String, Map<String, String>> handlerPerson;
    private static String appName;
    private static Map<String, Typeface> faceMap;
    private static PointF pointF;
    private static int paddingTop;
    private static Bundle parentBundle;
    private static Bundle processParentBundle;
    private static C.Mode mMode;
    private static PointF screenPointF;
    private static boolean isChanged;

    /**
     * Returns the typeface stored under the key "sun", which setFontFace creates from an asset
     * file such as sun.ttf. It returns null if no fonts were loaded or none has that name.
     */
    public static Typeface getFontFace() {
        // Releases before 4.4.4 get no custom typeface.
        if (isBeforeRelease444()) {
            return null;
        } else {
            Typeface typeface = null;
            if (faceMap != null && faceMap.containsKey("sun")) {
                typeface = faceMap.get("sun");
            }
            return typeface;
        }
    }

    /**
     * Compares release strings as text, so it is true only when the SDK is at most KitKat and the
     * release sorts before "4.4.4", as "4.4.2" does.
     */
    private static boolean isBeforeRelease444() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT
                && Build.VERSION.RELEASE.compareTo("4.4.4") < 0;
    }

    /**
     * Maps the given name through C.fontMap to a file key. It falls back to the "sun" typeface
     * when that mapping is missing or empty, or when the key was never loaded.
     */
    public static Typeface getFontFace(String name) {
        if (isBeforeRelease444()) {
            return null;
        } else {
            String fontName = C.fontMap
                    .get(name);
            if (TextUtils.isEmpty(fontName)) {
                return getFontFace();
            } else if (faceMap.containsKey(fontName)) {
                return faceMap.get(fontName);
            } else {
                return getFontFace();
            }
        }
    }

    /**
     * Loads only while the map is empty, so calls after a successful load do nothing. Each font is
     * keyed by its file name up to the first dot; a name with no dot throws, and the catch stops
     * loading at that file but keeps the fonts already added.
     */
    public static void setFontFace() {
        if (faceMap == null || faceMap.size() == 0) {
            try {
                faceMap = new HashMap<>();
                String[] list = context.getAssets().list("fonts");
                if (list != null) {
                    for (String item : list) {
                        Typeface typeface = Typeface.createFromAsset(
                                context.getAssets(), "fonts/" + item);
                        faceMap.put(
                                item.substring(0, item.indexOf(".")),
                                typeface);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also empties the typeface map so that setFontFace reloads, and shuts down any existing pool
     * so that the next getExecutor builds a fresh one.
     */
    public static void init(Context mContext, String appNameString) {
        faceMap = new HashMap<>();
        context = mContext;
        dMetrics = new DisplayMetrics();
        handlerPerson = new HashMap<>();
        WindowManager mWm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mWm.getDefaultDisplay().getMetrics(dMetrics);
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
        appName = appNameString;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Fills a new metrics object on every call, so the result follows the current display rather
     * than what init saw.
     */
    public static DisplayMetrics getDispalyMetrics() {
        dMetrics = new DisplayMetrics();
        WindowManager mWm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mWm.getDefaultDisplay().getMetrics(dMetrics);
        return dMetrics;
    }

    /**
     * Creates a five-thread pool on first use. After shutDown or init the field is null again, and
     * the next call creates another pool.
     */
    public static ExecutorService getExecutor() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(5);
        }
        return mExecutorService;
    }

    public static void shutDown() {
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

    public static void setHandlerPerson(String hashId, String key, String value) {
        if (!handlerPerson.containsKey(hashId)) {
            handlerPerson.put(hashId, new HashMap<String, String>());
        }
        handlerPerson.get(hashId).put(key, value);
    }

    /**
     * Never returns null: an unknown id gets an empty map stored for it, and the live map is
     * returned, so changes made to it are kept.
     */
    public static Map<String, String> getCurrentHandler(String hashId) {
        if (!handlerPerson.containsKey(hashId)) {
            handlerPerson.put(hashId, new HashMap<String, String>());
        }
        return handlerPerson.get(hashId);
    }


    /**
     * Sends a broadcast with the exit action to registered receivers, regardless of the flag
     * returned.
     */
    public static boolean exit() {
        boolean closeall = true;
        if (handlerPerson.containsKey("relation")
                && "0".equals(handlerPerson.get("relation"))) {
            closeall = false;
        }
        Intent intent = new Intent();
        intent.setAction("cn.com.quarelor.word.exit");
        context.sendBroadcast(intent);

        return closeall;
    }

    public static PointF getPointF() {
        return pointF;
    }

    public static void setPointF(PointF pointF) {
        MyApplication.pointF = pointF;
    }

    public static int getPaddingTop() {
        return paddingTop;
    }

    public static void setPaddingTop(int paddingTop) {
        MyApplication.paddingTop = paddingTop;
    }

    public static Bundle getParentBundle() {
        return parentBundle;
    }

    public static void setParentBundle(Bundle parentBundle) {
        MyApplication.parentBundle = parentBundle;
    }

    public static Bundle getProcessParentBundle() {
        return processParentBundle;
    }

    public static void setProcessParentBundle(Bundle processParentBundle) {
        MyApplication.processParentBundle = processParentBundle;
    }

    public static C.Mode getmMode() {
        return mMode;
    }

    public static void setmMode(C.Mode mMode) {
        MyApplication.mMode = mMode;
    }

    public static PointF getScreenPointF() {
        return screenPointF;
    }

    public static void setScreenPointF(PointF screenPointF) {
        MyApplication.screenPointF = screenPointF;
    }
    public static boolean isChanged() {
        return isChanged;
    }

    public static void setChanged(boolean isChanged) {
        MyApplication.isChanged = isChanged;
    }

    public static String getAppName() {
        return appName;
    }

}
