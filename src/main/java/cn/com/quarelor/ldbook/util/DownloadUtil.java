/*
 * Fetches a URL to a file under the external storage root on the app's executor. download() queues
 * a task that opens an HTTP connection, streams the body to the file in 8 KB chunks and reports
 * progress, success or failure through OnDownloadListener. get() returns one shared instance,
 * which holds no state of its own.
 */
package cn.com.quarelor.ldbook.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.quarelor.ldbook.MyApp;

/**
 * Downloads a URL into a folder of external storage on a background thread, reporting percent
 * progress.
 */
public class DownloadUtil {

    /**
     * Callbacks are called inside the task submitted to the executor, not by download() itself.
     */
    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    private static DownloadUtil instance;

    public static synchronized DownloadUtil get() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    /** Saves url as external/saveDir/fileName. */
    public void download(final String url, final String fileName, final String saveDir,
                         final OnDownloadListener listener) {
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                File dir = new File(Environment.getExternalStorageDirectory(), saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File target = new File(dir, fileName);
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(60000);
                    // Any status other than 200 is reported as failure; no file is created in that
                    // case, although the folder may already exist.
                    if (conn.getResponseCode() != 200) {
                        listener.onDownloadFailed();
                        return;
                    }
                    // getContentLength is -1 when the server sends no length; then no progress is
                    // reported, only success or failure.
                    long total = conn.getContentLength();
                    in = conn.getInputStream();
                    out = new FileOutputStream(target);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int last = -1;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            // Percent of bytes done: 4,096 of 16,384 gives 25; a callback fires
                            // only when this whole number changes, so a large file does not flood
                            // the listener with repeated values.
                            int p = (int) (done * 100 / total);
                            if (p != last) {
                                last = p;
                                listener.onDownloading(p);
                            }
                        }
                    }
                    // Streams are closed before the success callback, so the listener sees a
                    // complete file; the closes in finally then only matter on the failure path.
                    out.close();
                    in.close();
                    listener.onDownloadSuccess();
                } catch (Exception e) {
                    // A failed transfer removes the partial file so no truncated copy is left
                    // under that name.
                    target.delete();
                    listener.onDownloadFailed();
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception ignored) {
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
