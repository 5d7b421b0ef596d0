/*
 * Gives the word pad its folders and its file, stream and image helpers. The base and .true
 * folders come from the oa FileUtil and are created when missing; the temp folder and picture
 * paths are built under them. Text is read and written as UTF-8, folders are deleted depth first,
 * and copies pass through copyStream. Images are decoded in two passes, first for the bounds and
 * then subsampled. Picked images are resolved from a URI to a file path.
 */
package cn.com.quarelor.word.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * Files of the word pad. The base and .true folders are the app's own (oa FileUtil), because
 * downloads are written through that class and looked up through this one.
 */
public class FileUtil {

    /**
     * The target side handed to calculateInSampleSize in getSmallBitmap. A 4000x3000 photo gets
     * sample size 2 and is decoded at 2000x1500, because 3000/4 and 4000/4 both fall below 1280.
     */
    private static final int SMALL_BITMAP_SIZE = 1280;

    public static File getBasePath() {
        return mkdirs(new File(String.valueOf(cn.com.quarelor.oa.tools.FileUtil.getBasePath())));
    }

    public static File getTurePath() {
        return mkdirs(new File(String.valueOf(cn.com.quarelor.oa.tools.FileUtil.getTurePath())));
    }

    public static File getTempDir() {
        return mkdirs(new File(getBasePath(), "temp"));
    }

    /** Path without extension for a picture taken for a .true document. */
    public static String tempTruePicPath() {
        // The name comes from the current millisecond, so two calls in the same millisecond give
        // the same path. The caller adds the extension.
        return new File(getTurePath(), "pic_" + System.currentTimeMillis()).getAbsolutePath();
    }

    /**
     * The result of mkdirs is not checked, so the folder that is returned may still be missing
     * when creation fails.
     */
    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String readStringFromFile(String path) throws IOException {
        // Lines are joined with '\n', so "a\r\nb\n" comes back as "a\nb": line breaks become LF
        // and the final newline is dropped.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    public static void writeStringToFile(File file, String text) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Creating the stream truncates any existing file, so the text replaces the old content.
        FileOutputStream fos = new FileOutputStream(file);
        try {
            fos.write(text.getBytes("UTF-8"));
        } finally {
            fos.close();
        }
    }

    /** Deletes a file or a whole folder tree. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return deleteFile(new File(path));
    }

    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children are deleted first, because File.delete fails on a folder that is not empty.
        // Only the result of the top delete is returned, so failures further down show up only as
        // that final false.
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

    public static void copyFile(File source, File target) throws IOException {
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        // The nested try blocks close the input even when opening the output fails, and they close
        // both streams when the copy throws.
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                copyStream(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            total += len;
        }
        // Flushes but leaves both streams open; closing them is the caller's job.
        out.flush();
        return total;
    }

    /** Reads the stream to its end and returns the number of bytes, which is the upload size. */
    public static long uploadFile(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int len;
        // The bytes are read and thrown away, so the stream ends up used up and still open.
        while ((len = in.read(buffer)) != -1) {
            total += len;
        }
        return total;
    }

    /** Offers the file to other apps with a send intent. */
    public static void shareFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setType(file.getName().toLowerCase().endsWith(".pdf") ? "application/pdf" : "*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, file.getName()));
    }

    /** "512B", "1.50KB", "2.25MB" or "1.00GB". */
    public static String getFileLengthString(File file) {
        long length = file.length();
        DecimalFormat df = new DecimalFormat("0.00");
        // Each step is 1024 of the one below: 1023 gives "1023B", and 1536 gives "1.50KB".
        if (length < 1024) {
            return length + "B";
        } else if (length < 1024L * 1024) {
            return df.format(length / 1024.0) + "KB";
        } else if (length < 1024L * 1024 * 1024) {
            return df.format(length / (1024.0 * 1024)) + "MB";
        }
        return df.format(length / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** Decodes a photo subsampled to at most about 1280 px on its longer side. */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = DisplayUtil.calculateInSampleSize(options, SMALL_BITMAP_SIZE, SMALL_BITMAP_SIZE);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The file path behind a content or file URI, or null when the provider gives none. */
    public static String getAbsoluteImagePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file URI already holds the path. Any other URI is looked up in the DATA column, and a
        // missing column or provider error is logged and gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
