/*
 * Lays out and handles the IM part's local files. getRoot picks the storage root, getBasePath adds
 * the account folder and quarelorIM, and the other path helpers add a subfolder (files, image,
 * video, note, avatar, fav), asking for it to be created on the way. The rest copies streams and
 * files, reads and writes UTF-8 text, deletes trees, formats sizes and maps extensions to icons.
 * The stream helpers leave closing to the caller, and closeQuietly closes without throwing.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DecimalFormat;

import cn.com.quarelor.ldbook.MyApp;

/**
 * Local storage of the IM part. Everything lives under getBasePath(): the app's external files
 * dir (internal files dir when there is no external storage) / the login account id / quarelorIM
 * (the file manager tells the folder's files/ by that name).
 */
public class FileUtil {

    /**
     * Without a context, falls back to an ntrsj folder at the external storage root; with one,
     * prefers the app's external files dir while storage is mounted, and otherwise, or when that
     * call gives null, the internal files dir.
     */
    private static File getRoot() {
        Context context = MyApp.getContext();
        File root = null;
        if (context != null) {
            if (checkExternalStorageAvailable()) {
                root = context.getExternalFilesDir(null);
            }
            if (root == null) {
                root = context.getFilesDir();
            }
        } else {
            root = new File(Environment.getExternalStorageDirectory(), "ntrsj");
        }
        return root;
    }

    /**
     * Returns the folder even when mkdirs fails, so callers may get a path whose folder is still
     * missing.
     */
    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Folder of the current account (shared when nobody is logged in).
     */
    public static File getBasePath() {
        String uid = null;
        MyApp app = MyApp.getInstance();
        if (app != null) {
            // Any exception while reading the account id is treated as having no user; a null or
            // empty id uses the shared common folder.
            try {
                uid = app.getAccount().getUserid();
            } catch (Exception e) {
                uid = null;
            }
        }
        // For user id 1001 with mounted storage this gives <external files dir>/1001/quarelorIM;
        // without a user, <root>/common/quarelorIM.
        return mkdirs(new File(new File(getRoot(), TextUtils.isEmpty(uid) ? "common" : uid), "quarelorIM"));
    }

    /**
     * Received files of the current account.
     */
    public static File getBasePath2() {
        return mkdirs(new File(getBasePath(), "files"));
    }

    /**
     * Sensitive-keyword list ("key value" per line) cached by IMCache.
     */
    public static File keywordPath() {
        // The keyword list sits at the root, outside any account folder, so all accounts share one
        // copy.
        File dir = getRoot();
        if (dir == null) {
            return null;
        }
        return new File(mkdirs(dir), "keyword.txt");
    }

    /**
     * A new picture file name in the account's image folder.
     */
    public static String tempPicPath() {
        File dir = mkdirs(new File(getBasePath(), "image"));
        // Named by the current millisecond, e.g. 1700000000000.jpg; two calls in the same
        // millisecond return the same path.
        return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /**
     * The account's video folder.
     */
    public static File getVideoPath() {
        return mkdirs(new File(getBasePath(), "video"));
    }

    public static boolean checkExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes children first because File.delete fails on a non-empty folder; only the top file's
     * result is returned, so a failed child delete shows up as the top delete failing.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Copies until end of stream and flushes but closes neither stream; an IOException is only
     * printed, so the caller cannot tell a partial copy from a full one.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        final int bufferSize = 8192;
        try {
            byte[] bytes = new byte[bufferSize];
            int count;
            while ((count = is.read(bytes, 0, bufferSize)) != -1) {
                os.write(bytes, 0, count);
            }
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies source into folder (under getBasePath()) as fileName; returns the copy, or null.
     */
    public static File copyFile(String source, String folder, String fileName) {
        File src = new File(source);
        if (!src.exists() || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File dir = mkdirs(new File(getBasePath(), folder));
        File dest = new File(dir, fileName);
        // Copying a file onto itself would truncate it when the output opens, so the existing file
        // is returned unchanged.
        if (dest.getAbsolutePath().equals(src.getAbsolutePath())) {
            return dest;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = new FileOutputStream(dest);
            // Uses the throwing copy so that a failed read or write makes the method return null
            // rather than the half-written file.
            copyStreamOrThrow(is, os);
            return dest;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    /**
     * Size in B, KB, MB or GB with up to two decimals.
     */
    public static String getFileLengthString(long length) {
        DecimalFormat df = new DecimalFormat("#.##");
        // Thresholds are powers of 1024: 1536 gives 1.5KB, 1048576 gives 1MB, and the #.## pattern
        // drops trailing zeros.
        if (length < 1024) {
            return length + "B";
        } else if (length < 1024 * 1024) {
            return df.format(length / 1024.0) + "KB";
        } else if (length < 1024L * 1024 * 1024) {
            return df.format(length / (1024.0 * 1024)) + "MB";
        }
        return df.format(length / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String getFileLengthString(String length) {
        // A null or non-numeric text is shown as 0B.
        try {
            return getFileLengthString(Long.parseLong(length.trim()));
        } catch (Exception e) {
            return getFileLengthString(0L);
        }
    }

    public static String getFileLengthString(File file) {
        // A null file, like a missing one whose length is 0, is shown as 0B.
        return getFileLengthString(file == null ? 0 : file.length());
    }

    public static String readStringFromFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        // Lines are joined with \n and the last line gets no newline, so a trailing line break is
        // dropped and \r\n endings become \n; on a read error the text read so far is returned,
        // and a missing file gives "".
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (!first) {
                    sb.append('\n');
                }
                sb.append(line);
                first = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
        }
        return sb.toString();
    }

    public static boolean writeStringToFile(File file, String content) {
        if (file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        Writer writer = null;
        try {
            // Opens without append, so existing content is replaced; null content writes an empty
            // file. Returns false instead of throwing on an I/O failure.
            writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
            writer.write(content == null ? "" : content);
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Writes text to the file at path (UTF-8, replacing it); failures are thrown.
     */
    public static void writeStringToFile(String path, String content) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            mkdirs(parent);
        }
        // Opened before the try, so a failure to open is thrown with nothing to close; a failed
        // write is thrown after the writer is closed.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
        try {
            writer.write(content == null ? "" : content);
            writer.flush();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * Note file name in the account's note folder.
     */
    public static File createNoteFile(String name) {
        // Only the note folder is created; the file itself is not.
        return new File(mkdirs(new File(getBasePath(), "note")), name);
    }

    /**
     * Path of the avatar picture of a user in the account's avatar folder.
     */
    public static String createMyAvatar(String uid) {
        File dir = mkdirs(new File(getBasePath(), "avatar"));
        // The same uid always maps to the same path, so saving a user's avatar again writes to the
        // same file.
        return new File(dir, uid + ".jpg").getAbsolutePath();
    }

    /**
     * Extension of a path without the dot, lower case ("" if none).
     */
    public static String getFileType(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // A dot before the last slash or at the very end means no extension: a/b.c/d gives "",
        // file. gives "", and x/Report.PDF gives pdf.
        if (dot <= slash || dot == path.length() - 1) {
            return "";
        }
        return path.substring(dot + 1).toLowerCase();
    }

    /**
     * Local copy of a favourite picture: the account's fav folder plus the image's file name.
     */
    public static String favIamgePath(String imagePath) {
        File dir = mkdirs(new File(getBasePath(), "fav"));
        // Keeps the source file's name, so two favourites with the same name in different folders
        // map to one path; without a path, the current millisecond serves as the name.
        String name = imagePath == null ? String.valueOf(System.currentTimeMillis())
                : new File(imagePath).getName();
        return new File(dir, name).getAbsolutePath();
    }

    /** Like CopyStream, but a failed read or write is thrown to the caller. */
    public static void copyStreamOrThrow(InputStream is, OutputStream os) throws IOException {
        byte[] bytes = new byte[8192];
        int count;
        while ((count = is.read(bytes, 0, bytes.length)) != -1) {
            os.write(bytes, 0, count);
        }
        os.flush();
    }

    public static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are dropped; only IOException is caught.
                closeable.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Icon (drawable id) for a file by its extension: Word, Excel, PowerPoint, PDF, picture,
     * text, archive, audio, video, or a generic file.
     */
    public static int getFileDrawable(String fileName) {
        // getFileType lower-cases the extension, so DOCX and docx both get the Word icon; a name
        // without an extension falls through to the generic icon.
        String ext = getFileType(fileName);
        if (ext.equals("doc") || ext.equals("docx") || ext.equals("wps")) {
            return cn.com.quarelor.ntrsj.R.drawable.file_type_doc;
        } else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("et") || ext.equals("csv")) {
            return cn.com.quarelor.ntrsj.R.drawable.file_type_xls;
        } else if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("dps")) {
            return cn.com.quarelor.ntrsj.R.drawable.file_type_ppt;
        } else if (ext.equals("pdf")) {
            return cn.com.quarelor.ntrsj.R.drawable.file_type_pdf;
        } else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
                || ext.equals("bmp") || ext.equals("webp")) {
            return cn.com.quarelor.ntrsj.R.drawable.file_type_img;
        } else if (ext.equals("txt") || ext.equals("log") || ext.equals("xml") || ext.equals("json")) {
            return cn.com.quarelor.ntrsj.R.drawable.file_type_txt;
        } else if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z") || ext.equals("gz")) {
            return cn.com.quarelor.ntrsj.R.drawable.file_type_zip;
        } else if (ext.equals("mp3") || ext.equals("amr") || ext.equals("wav") || ext.equals("aac")
                || ext.equals("m4a")) {
            return cn.com.quarelor.ntrsj.R.drawable.file_type_audio;
        } else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("mov")
                || ext.equals("mkv")) {
            return cn.com.quarelor.ntrsj.R.drawable.file_type_video;
        }
        return cn.com.quarelor.ntrsj.R.drawable.file_type_other;
    }
}
