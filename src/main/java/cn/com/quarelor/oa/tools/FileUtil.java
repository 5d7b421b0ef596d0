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

    /**
     * Where the home screen's header picture for key (the MD5 of the OA user id) is stored; the
     * cropper writes it there.
     */
    public static String getAvatarPath(String key) {
        return new File(folder("avatar"), key + ".jpg").getAbsolutePath();
    }

    /** The stored header picture for key, or "" when there is none. */
    public static String getAvatar(String key) {
        File file = new File(getAvatarPath(key));
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : "";
    }

    /** Removes the stored header picture for key, so the default one shows again. */
    public static boolean deleteAvatar(String key) {
        File file = new File(getAvatarPath(key));
        return !file.exists() || file.delete();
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

    /** Files saved or shared from the document screens. */
    public static File getFileFolder() {
        return folder("file");
    }

    private static File tempTrueFile() {
        return new File(getTurePath(), "temp_true.json");
    }

    /** Keeps the submit data of the document screen for the next screen (too large for an extra). */
    public static boolean saveTempTrueFile(String content) {
        return writeStringToFile(tempTrueFile(), content);
    }

    /** The data saved by saveTempTrueFile, or "" when there is none. */
    public static String readTempTrueFile() {
        File file = tempTrueFile();
        if (!file.exists()) {
            return "";
        }
        String text = readStringFromFile(file.getAbsolutePath());
        return text == null ? "" : text;
    }

    /** Offers the file to other apps (send), titled with name. */
    public static void shareFile(Context context, String name, File file) {
        if (file == null || !file.exists()) {
            android.widget.Toast.makeText(context, "文件不存在", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("application/octet-stream");
        intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, name);
        intent.putExtra(android.content.Intent.EXTRA_TITLE, name);
        context.startActivity(android.content.Intent.createChooser(intent, name));
    }

    /**
     * Unpacks a zip into a folder of the same name beside it and opens the single file it holds,
     * or offers the list of files to open.
     */
    public static void unzipFile(final Context context, File zip) {
        String base = zip.getName();
        int dot = base.lastIndexOf('.');
        final File dir = new File(zip.getParentFile(), dot > 0 ? base.substring(0, dot) : base + "_files");
        final java.util.List<File> files = new java.util.ArrayList<File>();
        java.util.zip.ZipInputStream in = null;
        try {
            in = new java.util.zip.ZipInputStream(new java.io.FileInputStream(zip));
            java.util.zip.ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                java.io.FileOutputStream os = new java.io.FileOutputStream(out);
                try {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
                files.add(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            android.widget.Toast.makeText(context, "解压失败", android.widget.Toast.LENGTH_SHORT).show();
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (files.isEmpty()) {
            android.widget.Toast.makeText(context, "压缩包为空", android.widget.Toast.LENGTH_SHORT).show();
        } else if (files.size() == 1) {
            openFile(context, files.get(0).getName(), files.get(0));
        } else {
            String[] names = new String[files.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = files.get(i).getName();
            }
            new android.app.AlertDialog.Builder(context).setItems(names, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    openFile(context, files.get(which).getName(), files.get(which));
                }
            }).show();
        }
    }

    /** A downloaded cloud-disk file: named by the MD5 of its server path. */
    public static File getCloudFile(String path) {
        return new File(getCloudFile(), Md5.encode(path));
    }

    /** Whether the cloud-disk file of item has been downloaded already. */
    public static boolean cloudFileExist(cn.com.quarelor.oa.models.FileItem item) {
        return item.getPath() != null && getCloudFile(item.getPath()).exists();
    }

    /** Copies the stream into the request body and closes it, also on a failure; returns the number of bytes written. */
    public static long uploadFile(java.io.InputStream in, okio.BufferedSink sink) throws java.io.IOException {
        try {
            byte[] buffer = new byte[8192];
            long total = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                sink.write(buffer, 0, len);
                total += len;
            }
            return total;
        } finally {
            in.close();
        }
    }

    /** The local html copy of a web page (notice bodies), kept under the key name. */
    public static File getWebFile(String name) {
        return new File(folder("web"), name + ".html");
    }

    /** Stores an html page under the key name (see getWebFile). */
    public static boolean saveWebFile(String content, String name) {
        return writeStringToFile(getWebFile(name), content == null ? "" : content);
    }

    /** Whether a file can be signed: .true documents, PDF and office files (these are converted to PDF). */
    public static boolean isSignFile(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase();
        String[] types = {".true", ".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".wps"};
        for (String type : types) {
            if (lower.endsWith(type)) {
                return true;
            }
        }
        return false;
    }
}
