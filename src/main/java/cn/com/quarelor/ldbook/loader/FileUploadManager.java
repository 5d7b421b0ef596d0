/*
 * Uploads the files of chat file messages in the background and drives a progress bar per upload.
 * `uploadFile` records which `LineProgress` belongs to an upload key and marks the key as running.
 * It then hands the work to the app's executor, where `upload` streams a multipart POST and
 * reports progress to the listener about every 2% of the file. An answer containing "||" counts as
 * success: `uploadSuccess` runs on the worker thread and `uploadEnd` is posted to the main thread;
 * anything else calls `uploadFail`. The manager's own `updateProgress`, `uploadSuccess` and
 * `uploadFail` update or hide the bar registered for an item's key.
 */
package cn.com.quarelor.ldbook.loader;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.widget.LineProgress;

/**
 * Uploads the files of chat file messages (multipart "attachment" to {file1}postdata?type=file)
 * one thread per file, and keeps each running upload's progress bar up to date. The adapter that
 * registered itself as listener turns the server answer ("path||name||size") into the TCP message.
 */
public class FileUploadManager {

    private static FileUploadManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Progress bar per upload key. `uploadFile` writes it, `updateProgress` reads it on the main
     * thread, and `uploadSuccess`/`uploadFail` remove entries.
     */
    private final Map<Long, LineProgress> progressViews = new HashMap<Long, LineProgress>();
    /**
     * Keys whose upload thread has been started but has not finished; guarded by this object's
     * monitor.
     */
    private final Set<Long> running = new HashSet<Long>();
    private FileUploadListener listener;

    private FileUploadManager() {
    }

    public static synchronized FileUploadManager getInstance() {
        if (instance == null) {
            instance = new FileUploadManager();
        }
        return instance;
    }

    public void setListener(FileUploadListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    /**
     * An item is identified by its creation time, or by its id when the creation time is 0. For
     * example, createTime 0 and id 42 give key 42.
     */
    private static long key(FileMsgItem item) {
        return item.getCreateTime() != 0 ? item.getCreateTime() : item.getId();
    }

    /**
     * Starts uploading the item's local file, or re-attaches the progress bar when that upload
     * is already running.
     */
    public synchronized void uploadFile(final FileMsgItem item, LineProgress progressView) {
        final long key = key(item);
        if (progressView != null) {
            // Iterates over a copy so entries can be removed while looping. A view that was
            // showing another upload is detached from that key, so that upload's progress no
            // longer draws on it.
            for (Map.Entry<Long, LineProgress> e : new HashMap<Long, LineProgress>(progressViews).entrySet()) {
                if (e.getValue() == progressView && e.getKey() != key) {
                    progressViews.remove(e.getKey());
                }
            }
            progressViews.put(key, progressView);
            progressView.setUpload(true);
            progressView.setTotalSize(item.getFileSize());
            progressView.setVisibility(View.VISIBLE);
        }
        // When the upload is already running, only the bar is re-attached; no second thread
        // starts.
        if (running.contains(key)) {
            return;
        }
        running.add(key);
        // Uses the local file when there is one, else the file URI. Any "||" is removed from the
        // path, so "a||b.txt" becomes "ab.txt".
        final String path = item.getLocalFile() != null && item.getLocalFile().length() > 0
                ? item.getLocalFile().replace("||", "") : item.getFileUri().replace("||", "");
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                String response = upload(item, new File(path));
                // Clears the running mark under the same lock that `uploadFile` uses. After this,
                // a new `uploadFile` call for this key starts a fresh upload.
                synchronized (FileUploadManager.this) {
                    running.remove(key);
                }
                // Reads the listener once so that a concurrent `removeListener` cannot null it
                // between the check and the calls.
                final FileUploadListener l = listener;
                // Success is judged only by the "||" separator in the answer. A null answer or an
                // answer without it is reported as a failure.
                if (response != null && response.contains("||")) {
                    if (l != null) {
                        l.uploadSuccess(item);
                        final String r = response;
                        // `uploadEnd` is delivered on the main looper, after `uploadSuccess` has
                        // already run on the worker thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                l.uploadEnd(item, r);
                            }
                        });
                    }
                } else if (l != null) {
                    l.uploadFail(item);
                }
            }
        });
    }

    private String upload(FileMsgItem item, File file) {
        // A missing file returns null without any request, which `uploadFile` reports as a
        // failure.
        if (!file.exists()) {
            return null;
        }
        String boundary = "----chat" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            // The name and byte count travel URL-encoded in the query. For example, "a.txt" of
            // 1200 bytes gives "a.txt%7C%7C1200".
            String other = URLEncoder.encode(file.getName() + "||" + file.length(), "UTF-8");
            URL url = new URL(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=file&other=" + other);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            // Chunked streaming sends the body as it is written instead of buffering the whole
            // file in memory first.
            conn.setChunkedStreamingMode(8192);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.writeBytes("--" + boundary + "\r\n");
            // The file name is written as UTF-8 bytes, because `writeBytes` keeps only the low
            // byte of each character.
            out.write(("Content-Disposition: form-data; name=\"attachment\"; filename=\""
                    + file.getName() + "\"\r\n").getBytes("UTF-8"));
            out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            long done = 0;
            long total = file.length();
            long lastReport = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                FileUploadListener l = listener;
                // Reports when more than total/50 bytes have passed since the last report, or at
                // the last byte. For 1,000,000 bytes in 8192-byte reads, the first report comes at
                // 24,576 and the next at 49,152. An empty file never reports.
                if (l != null && (done - lastReport > total / 50 || done == total)) {
                    lastReport = done;
                    l.uploadProgress(item, done, total);
                }
            }
            in.close();
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.flush();
            out.close();
            // Any status other than 200 gives null, so the caller treats the upload as failed.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            // Lines are joined without separators and trimmed before the "||" check.
            return sb.toString().trim();
        } catch (Exception e) {
            return null;
        } finally {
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

    /**
     * The view is looked up when the posted task runs on the main thread, so a bar re-attached in
     * the meantime gets the update and is made visible again.
     */
    public void updateProgress(final FileMsgItem item, final long loading, final long total) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LineProgress view = progressViews.get(key(item));
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    view.setProgress(loading, total);
                }
            }
        });
    }

    /**
     * The mapping is removed on the calling thread right away; only hiding the view is posted to
     * the main thread.
     */
    public void uploadSuccess(FileMsgItem item) {
        final LineProgress view = progressViews.remove(key(item));
        if (view != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public void uploadFail(final FileMsgItem item) {
        // Marks the item as not uploaded and not successful before the bar is detached and hidden.
        item.setUploadFlag(false);
        item.setSuccess(false);
        final LineProgress view = progressViews.remove(key(item));
        if (view != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /** Uploads a file on the calling thread; the server answer ("path||name||size") or null. */
    public String uploadNow(File file) {
        // A throwaway item carries the name and size. Progress callbacks to the listener receive
        // this item, and the upload blocks the calling thread.
        FileMsgItem item = new FileMsgItem();
        item.setFileName(file.getName());
        item.setFileSize(file.length());
        return upload(item, file);
    }
}
