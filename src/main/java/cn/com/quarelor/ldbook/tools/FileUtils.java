package cn.com.quarelor.ldbook.tools;

import android.content.Context;

import java.io.File;

/**
 * File locations of the article editor.
 */
public class FileUtils {

    /** The app's external cache directory, or its internal one when no external storage. */
    public static String getExternalCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
