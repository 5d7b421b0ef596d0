/*
 * Keeps one timer per sent message id on a dedicated HandlerThread. trackMsg starts or restarts
 * the timer, and removeTrack cancels it when the receipt arrives. If the timer fires first, the
 * entry is removed, and a chat message is marked failed in the database and the conversation view
 * is told to refresh. The map is concurrent because callers and the timer thread both change it.
 */
package cn.com.quarelor.ldbook.tools;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import com.activeandroid.Cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.quarelor.ldbook.MyApp;

/**
 * Sent messages waiting for the server's receipt (OnServHasRecv*). A chat message (type
 * TYPE_CHAT) still unconfirmed after TIMEOUT ms is marked failed in the message table
 * (success = 0) and "zwtx_action_refersh_conversation" is broadcast.
 */
public class MessageTracker {

    public static final int TYPE_CHAT = 0;
    public static final int TYPE_FILE = 1;
    /**
     * 30 seconds.
     */
    public static final long TIMEOUT = 30 * 1000;

    private static MessageTracker instance;

    private final Map<String, Track> tracks = new ConcurrentHashMap<String, Track>();
    private final Handler handler;

    private static class Track {
        final long createTime;
        final int type;
        final Runnable timeout;

        Track(long createTime, int type, Runnable timeout) {
            this.createTime = createTime;
            this.type = type;
            this.timeout = timeout;
        }
    }

    private MessageTracker() {
        // Timeouts run on this background thread, so markFailed's database write stays off the
        // main thread.
        HandlerThread thread = new HandlerThread("MessageTracker");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized MessageTracker getInstance() {
        if (instance == null) {
            instance = new MessageTracker();
        }
        return instance;
    }

    public void trackMsg(final String msgId, long createTime, final int type) {
        if (msgId == null) {
            return;
        }
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                // Removing here races safely with removeTrack: whichever removes the entry first
                // wins, so a message confirmed in time is never marked failed.
                Track track = tracks.remove(msgId);
                // File transfers (TYPE_FILE) only drop out of tracking when they time out; the
                // database is not changed.
                if (track != null && track.type == TYPE_CHAT) {
                    markFailed(msgId);
                }
            }
        };
        // Tracking the same id again replaces its entry and cancels the old timer, so the
        // 30-second window restarts from this call.
        Track old = tracks.put(msgId, new Track(createTime, type, timeout));
        if (old != null) {
            handler.removeCallbacks(old.timeout);
        }
        handler.postDelayed(timeout, TIMEOUT);
    }

    public void removeTrack(String msgId) {
        if (msgId == null) {
            return;
        }
        Track track = tracks.remove(msgId);
        if (track != null) {
            handler.removeCallbacks(track.timeout);
        }
    }

    public boolean isTracking(String msgId) {
        return msgId != null && tracks.containsKey(msgId);
    }

    private void markFailed(String msgId) {
        try {
            SQLiteDatabase db = Cache.openDatabase();
            // Rows are matched by server_id, so the message id passed to trackMsg must be the
            // server-side id.
            db.execSQL("UPDATE message SET success = 0 WHERE server_id = ?", new Object[]{msgId});
            if (MyApp.getContext() != null) {
                MyApp.getContext().sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
            }
        } catch (Exception e) {
            // Errors are only logged, so a failed update leaves the message in its previous state.
            Logger.e("MessageTracker: " + e.getMessage());
        }
    }
}
