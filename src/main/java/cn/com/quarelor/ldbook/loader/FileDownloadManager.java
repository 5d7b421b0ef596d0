/*
 * Runs chat file downloads on the app executor and keeps per-download state in maps keyed by
 * create time plus kind, so recycled list rows can re-attach to a running download. A key present
 * in progress means that download is running. cancelled asks the worker to stop, and progressViews
 * and buttons tie keys to the row views currently bound. Each download streams into a .tmp file
 * that is renamed to the final name only after the whole body is read. Listeners hear progress,
 * success and failure on the worker thread.
 */
package cn.com.quarelor.ldbook.loader;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.LineProgress;
import cn.com.quarelor.ntrsj.R;

/**
 * Downloads the files of received file messages into the account's file folder. A download is
 * keyed by the message's create time plus a kind tag ("0" for chat rows); the row's progress bar
 * and button are re-bound through display().
 */
public class FileDownloadManager {

    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static FileDownloadManager instance;

    /**
     * Posts view changes from worker threads to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The value is the number of bytes written so far, starting at 0 when the download is queued.
     */
    private final Map<String, Long> progress = new ConcurrentHashMap<String, Long>();
    private final Map<String, Boolean> cancelled = new ConcurrentHashMap<String, Boolean>();
    /**
     * These are plain HashMaps. They change in display, removeView and in runnables posted to the
     * main handler.
     */
    private final Map<String, LineProgress> progressViews = new HashMap<String, LineProgress>();
    private final Map<String, TextView> buttons = new HashMap<String, TextView>();
    /**
     * Guarded by the synchronized add and remove methods and iterated only through copies.
     */
    private final List<FileDownloadListener> listeners = new ArrayList<FileDownloadListener>();

    private FileDownloadManager() {
    }

    public static synchronized FileDownloadManager getInstance() {
        if (instance == null) {
            instance = new FileDownloadManager();
        }
        return instance;
    }

    public File getBaseFile() {
        return FileUtil.getBasePath2();
    }

    public synchronized void setListener(FileDownloadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(FileDownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Callbacks run on a snapshot, so a listener can add or remove itself during a callback
     * without breaking the loop.
     */
    private synchronized List<FileDownloadListener> listeners() {
        return new ArrayList<FileDownloadListener>(listeners);
    }

    private static String key(FileMsgItem item, String kind) {
        // Plain string concatenation: create time 1234 with kind "0" gives key "12340".
        return item.getCreateTime() + kind;
    }

    /**
     * Shows the row's state: the local copy exists ("打开"), a download runs (bar + "取消"),
     * or nothing yet ("下载").
     */
    public void display(LineProgress progressView, TextView downloadView, FileMsgItem item, String kind) {
        String key = key(item, kind);
        // Detaches these views from any key they showed before, so a recycled row stops receiving
        // another item's progress.
        removeView(progressView, downloadView);
        File local = new File(getBaseFile(), item.getFileName());
        Long done = progress.get(key);
        // A running download wins over a local file, so a partly replaced file still shows the
        // bar.
        if (done != null) {
            progressViews.put(key, progressView);
            buttons.put(key, downloadView);
            progressView.setVisibility(View.VISIBLE);
            progressView.setUpload(false);
            progressView.setTotalSize(item.getFileSize());
            progressView.setProgress(done);
            downloadView.setText(R.string.cancel);
        } else if (item.isDownload() || (local.exists() && local.length() > 0
                && (item.getFileSize() <= 0 || local.length() == item.getFileSize()))) {
            // Counted as done when the item is flagged so, or when a non-empty local file exists
            // whose length equals the size, or of any length if the size is unknown (<=0). A
            // 1024-byte file for a 2048-byte item falls to the "下载" branch.
            item.setDownload(FileMsgItem.DOWNLOAD_DONE);
            item.setLocalFile(local.getAbsolutePath());
            progressView.setVisibility(View.INVISIBLE);
            downloadView.setText(R.string.open);
        } else {
            progressView.setVisibility(View.INVISIBLE);
            downloadView.setText(R.string.b_download);
        }
    }

    private void removeView(LineProgress progressView, TextView downloadView) {
        // Loops over a copy of the keys so entries can be removed during the loop; every key bound
        // to this view is dropped.
        for (String k : new ArrayList<String>(progressViews.keySet())) {
            if (progressViews.get(k) == progressView) {
                progressViews.remove(k);
            }
        }
        for (String k : new ArrayList<String>(buttons.keySet())) {
            if (buttons.get(k) == downloadView) {
                buttons.remove(k);
            }
        }
    }

    /** Starts the download, or cancels it when it is already running. */
    public void toDownload(final FileMsgItem item, String kind) {
        final String key = key(item, kind);
        // A second call for a running key only raises the cancel flag. The worker checks it before
        // writing each further chunk.
        if (progress.containsKey(key)) {
            cancelled.put(key, true);
            return;
        }
        // The key is marked running before the task is queued, so a quick second tap is treated as
        // a cancel.
        progress.put(key, 0L);
        // Clears a cancel flag left by an earlier run so the new download is not stopped at once.
        cancelled.remove(key);
        item.setDownload(FileMsgItem.DOWNLOAD_RUNNING);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                boolean ok = download(item, key);
                // progress is removed before listeners are told, so a display call made from a
                // listener no longer shows the bar.
                progress.remove(key);
                if (!ok) {
                    // A failed or cancelled download resets the item to "none" so the row offers
                    // the download again.
                    item.setDownload(FileMsgItem.DOWNLOAD_NONE);
                }
                for (FileDownloadListener l : listeners()) {
                    if (ok) {
                        l.downloadSuccess(item);
                    } else {
                        l.downloadFail(item);
                    }
                }
                // View cleanup is posted to the main thread, where the view maps are used.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LineProgress view = progressViews.remove(key);
                        if (view != null) {
                            view.setVisibility(View.INVISIBLE);
                        }
                        buttons.remove(key);
                    }
                });
            }
        });
    }

    /**
     * Writes to name + ".tmp" first, so the final name only ever holds a complete file.
     */
    private boolean download(FileMsgItem item, String key) {
        File target = new File(getBaseFile(), item.getFileName());
        File temp = new File(getBaseFile(), item.getFileName() + ".tmp");
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(item.getFileUri()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            // Any status other than 200 fails before the temp file is opened, so nothing is left
            // on disk.
            if (conn.getResponseCode() != 200) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buf = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                // On cancel, the chunk just read is dropped, the temp file is deleted, and the
                // flag is consumed.
                if (cancelled.containsKey(key)) {
                    in.close();
                    out.close();
                    temp.delete();
                    cancelled.remove(key);
                    return false;
                }
                out.write(buf, 0, n);
                done += n;
                // Progress grows by at most 8192 bytes per chunk. Listeners receive the running
                // total on the worker thread.
                progress.put(key, done);
                for (FileDownloadListener l : listeners()) {
                    l.setProgress(item, done);
                }
            }
            in.close();
            out.close();
            // The old file is removed first, since File.renameTo over an existing file is
            // platform-dependent.
            if (target.exists()) {
                target.delete();
            }
            // The result of the rename is the result of the download.
            return temp.renameTo(target);
        } catch (Exception e) {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            // On any exception both streams are closed quietly and the partial temp file is
            // removed.
            temp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Moves the bar of the download with this key (call on the main thread). */
    public void setProgress(String key, long done) {
        // A key with no bound row is ignored, for example when its row has scrolled away and been
        // reused.
        LineProgress view = progressViews.get(key);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setProgress(done);
        }
    }

    /**
     * Marks the item done and drops its progress entry, so display shows "打开" rather than a bar.
     */
    public void setHadDownload(FileMsgItem item, String kind) {
        item.setDownload(FileMsgItem.DOWNLOAD_DONE);
        progress.remove(key(item, kind));
    }

    /** Stops every running download and forgets the bound rows. */
    public void clearAll() {
        // Only sets the flags. Each worker stops at its next chunk, deletes its own temp file and
        // removes its progress entry.
        for (String key : progress.keySet()) {
            cancelled.put(key, true);
        }
        // The view maps are cleared on the main thread, where they are used.
        handler.post(new Runnable() {
            @Override
            public void run() {
                progressViews.clear();
                buttons.clear();
            }
        });
    }
}
