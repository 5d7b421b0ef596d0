/*
 * Wraps a MediaRecorder in a popup: showing the popup starts an AMR-NB recording into a new file
 * named by the current time, a 200 ms tick on the main thread updates the seconds label and
 * dismisses the popup at 60 s, and dismissing calls the listener and then stops the recorder.
 * recordFile, seconds and autoFlag keep the last result for getRecordInfo and isAutoFlag; a
 * recording that fails to start or stop has its file deleted, so getRecordInfo then returns null.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

import cn.com.quarelor.ldbook.loader.RecordLoader;
import cn.com.quarelor.ntrsj.R;

/**
 * The "hold to talk" popup: showing it starts recording into the record folder (AMR), it shows
 * the elapsed seconds and the release/cancel hint, stops by itself after 60 s, and on dismiss
 * stops recording and calls the listener, which reads getRecordInfo().
 */
public class RecordingView extends PopupWindow {

    private static final int MAX_SECONDS = 60;

    private final Context context;
    /**
     * Bound to the main looper so the tick updates the views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView infoView;
    private final TextView timeView;
    private final ImageView iconView;
    private View.OnClickListener listener;
    private MediaRecorder recorder;
    private File recordFile;
    private long startTime;
    private int seconds;
    private boolean recording;
    /**
     * Set only when the tick reaches the limit, and reset at each start.
     */
    private boolean autoFlag;

    public RecordingView(Context context, View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        this.context = context;
        infoView = (TextView) contentView.findViewById(R.id.recording_info);
        timeView = (TextView) contentView.findViewById(R.id.recording_time);
        iconView = (ImageView) contentView.findViewById(R.id.recording_icon);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    // The popup's content view is passed to the listener as the clicked view.
                    listener.onClick(getContentView());
                }
                stopRecording();
            }
        });
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void setLoader(RecordLoader loader) {
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Recording starts after the popup is on screen; a failed start leaves isRecording false
        // and recordFile null.
        startRecording();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            seconds = (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
            if (timeView != null) {
                timeView.setText(seconds + "\"");
            }
            // At 60 s autoFlag marks the stop as automatic before dismiss runs the listener.
            if (seconds >= MAX_SECONDS) {
                autoFlag = true;
                dismiss();
                return;
            }
            // Rescheduled every 200 ms so the label changes within a fifth of a second of each new
            // whole second.
            handler.postDelayed(this, 200);
        }
    };

    private void startRecording() {
        autoFlag = false;
        seconds = 0;
        changRecordInfo(context.getString(R.string.cancel_send_nor), false);
        recordFile = new File(RecordLoader.recordDir(), System.currentTimeMillis() + ".amr");
        try {
            recorder = new MediaRecorder();
            // The setters follow the order MediaRecorder requires: source, format, encoder, output
            // file, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recording = true;
            startTime = SystemClock.uptimeMillis();
            handler.post(tick);
        } catch (Exception e) {
            releaseRecorder();
            recording = false;
            // A partly created file is removed so getRecordInfo reports nothing.
            recordFile.delete();
            recordFile = null;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /** True when the recording was stopped by the time limit. */
    public boolean isAutoFlag() {
        return autoFlag;
    }

    public void stopRecording() {
        // A second call, or a call after a failed start, does nothing.
        if (!recording) {
            return;
        }
        recording = false;
        // Removes the pending tick so it cannot dismiss again once the recorder is gone.
        handler.removeCallbacks(tick);
        seconds = (int) ((SystemClock.uptimeMillis() - startTime) / 1000);
        try {
            // stop throws when no valid audio was captured, as after a very short press; the file
            // is then deleted.
            recorder.stop();
        } catch (Exception e) {
            if (recordFile != null) {
                recordFile.delete();
            }
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * The last recording: "record_file" (File) and "time_count" (seconds); null when nothing
     * usable was recorded.
     */
    public Bundle getRecordInfo() {
        // A missing file covers both a failed start and a failed stop.
        if (recordFile == null || !recordFile.exists()) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("record_file", recordFile);
        bundle.putInt("time_count", seconds);
        return bundle;
    }

    /** Shows the hint; cancel = the finger left the button (release cancels). */
    public void changRecordInfo(String text, boolean cancel) {
        if (infoView != null) {
            infoView.setText(text);
            // Red background while the finger is outside the button, transparent otherwise.
            infoView.setBackgroundColor(cancel ? 0xffc0392b : 0x00000000);
        }
        if (iconView != null) {
            iconView.setImageResource(cancel ? R.drawable.recording_cancel : R.drawable.recording_mic);
        }
    }
}
