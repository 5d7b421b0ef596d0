package org.apache.cordova.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.FileUtil;

/**
 * Offline copies of server replies: each URL's reply is kept as a text file in the offline
 * cache folder (getCacheFile()), named after the URL's hash, so screens can show the last
 * reply without a connection.
 */
public class OffLineDataUtil {

    /** The offline cache folder: external storage when mounted, else the app's cache dir. */
    public static String getCacheFile() {
        File dir;
        Context context = MyApp.getContext();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null) {
            dir = new File(context.getExternalCacheDir(), "offline");
        } else {
            dir = new File(context.getCacheDir(), "offline");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    private static File fileFor(String key) {
        return new File(getCacheFile(), Integer.toHexString(key.hashCode()) + ".json");
    }

    /** Stores the reply of key (a URL), replacing the previous one. */
    public static boolean saveDate(String key, String json) {
        return FileUtil.writeStringToFile(fileFor(key), json);
    }

    /** The stored reply of key, or "" when there is none. */
    public static String readDate(Context context, String key) {
        return FileUtil.readStringFromFile(fileFor(key).getAbsolutePath());
    }

    /** Appends text to the file at path. */
    public static boolean saveDataByFilepath(String path, String text) {
        Writer writer = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(text == null ? "" : text);
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
