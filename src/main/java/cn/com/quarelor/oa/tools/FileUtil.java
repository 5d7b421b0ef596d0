package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import cn.com.quarelor.ldbook.util.UtilsHelper;

/**
 * The OA side's folders, kept under the account folder of cn.com.quarelor.ldbook.util.FileUtil.
 */
public class FileUtil extends cn.com.quarelor.ldbook.util.FileUtil {

    private static File folder(String name) {
        File dir = new File(getBasePath(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Unpacked .true documents. */
    public static File getTurePath() {
        return folder("true");
    }

    /** Local web plug-ins. */
    public static File getPlugin() {
        return folder("plugin");
    }

    /** Local html pages (file:// urls are resolved here). */
    public static File getHtmlFile() {
        return folder("html");
    }

    /** Files downloaded from the cloud disk. */
    public static File getCloudFile() {
        return folder("cloud");
    }

    /** Mail attachments. */
    public static File getMailFolder() {
        return folder("mail");
    }

    public static String getPath(Context context, Uri uri) {
        return Uri2Path.getImageAbsolutePath(context, uri);
    }

    public static void openFile(Context context, String fileName, File file) {
        UtilsHelper.openFile(context, fileName, file);
    }
}
