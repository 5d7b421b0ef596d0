/*
 * Downloads voice recordings into the local record folder on the app's executor, keeping the voice
 * view disabled while a download runs. loadRecord takes the path before "||", stops early when the
 * recording is already local or the same path is in flight, and builds the download URL. The
 * worker writes to a ".tmp" file and renames it on HTTP 200. Its finally block clears the
 * in-flight key and re-enables the view through the handler, so the handler should belong to the
 * thread that owns the view.
 */
package cn.com.quarelor.ldbook.loader;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.FileUtil;

/**
 * Keeps voice messages available locally: a recording stored on the server as "dir/file" is
 * downloaded into the account's record folder under "file", so it can be played from there.
 * The voice icon stays disabled until the file is present.
 */
public class RecordLoader {

    private final Handler handler;
    /**
     * Relative paths with a download in flight. They are added on the caller's thread and removed
     * on the executor thread, hence the synchronized set.
     */
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

    public RecordLoader(Handler handler) {
        this.handler = handler;
    }

    /**
     * Created on demand on every call; the result of mkdirs is not checked.
     */
    public static File recordDir() {
        File dir = new File(FileUtil.getBasePath(), "record");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The local path of a recording, by its file name (an absolute path is kept). */
    public String getRecordFile(String name) {
        if (name != null && name.startsWith("/")) {
            return name;
        }
        return new File(recordDir(), name).getAbsolutePath();
    }

    public void loadRecord(String path, final View voiceView, String sendTo) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Only the part before the first "||" is a path, e.g. "voice/a.amr||12" gives
        // "voice/a.amr".
        String relative = path.split("\\|\\|")[0];
        // An absolute path that exists means the recording is already on this device, so nothing
        // is fetched.
        if (new File(relative).isAbsolute() && new File(relative).exists()) {
            return;
        }
        // The local name is the last path segment ("voice/a.amr" gives "a.amr"), so two server
        // folders holding the same file name share one local file.
        String[] parts = relative.split("/");
        final String name = parts[parts.length - 1];
        final File local = new File(getRecordFile(name));
        // A zero-length file counts as missing and is downloaded again.
        if (local.exists() && local.length() > 0) {
            return;
        }
        // add returns false when the same path is already downloading, so a second call does not
        // start a second download.
        if (!loading.add(relative)) {
            return;
        }
        final String url = relative.startsWith("http") ? relative
                : MyApp.getInstance().getFileBaseUrl(0) + "postdata/" + relative;
        if (voiceView != null) {
            voiceView.setEnabled(false);
        }
        final String key = relative;
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                // Writing to a sibling ".tmp" file keeps a partial download from ever appearing at
                // the local path that the check above trusts.
                File temp = new File(local.getAbsolutePath() + ".tmp");
                HttpURLConnection conn = null;
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // Any other status leaves no file, but the view is still re-enabled in
                    // finally.
                    if (conn.getResponseCode() == 200) {
                        in = conn.getInputStream();
                        out = new FileOutputStream(temp);
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                        out.close();
                        in.close();
                        temp.renameTo(local);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    // A failed read or write removes the partial temp file.
                    temp.delete();
                } finally {
                    FileUtil.closeQuietly(out);
                    FileUtil.closeQuietly(in);
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Dropping the key lets a later call retry after a failure.
                    loading.remove(key);
                    if (voiceView != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                voiceView.setEnabled(true);
                            }
                        });
                    }
                }
            }
        });
    }
}
