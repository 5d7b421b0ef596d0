/*
 * Draws a bar that shrinks from both ends toward the center over 10 s after startTimer, redrawing
 * every 40 ms, then calls finish once and stops. endTimer stops it early without calling the
 * listener, and the next draw leaves the bar empty.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The countdown bar of the video recorder: it shrinks over the recording limit and tells the
 * listener when the time is up.
 */
public class MyProgressBar extends View {

    public interface MediaRecordListener {
        void finish();
    }

    private static final long LIMIT = 10000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MediaRecordListener listener;
    private long startTime;
    private boolean running;

    public MyProgressBar(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#1fb254"));
    }

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#1fb254"));
    }

    public void setListener(MediaRecordListener listener) {
        this.listener = listener;
    }

    public void startTimer() {
        startTime = SystemClock.uptimeMillis();
        running = true;
        invalidate();
    }

    public void endTimer() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        // Fraction of the limit used, capped at 1; after 2.5 s it is 0.25, so each end is cut by
        // an eighth of the width.
        float left = Math.min(1f, (float) elapsed / LIMIT);
        float half = getWidth() * left / 2f;
        canvas.drawRect(half, 0, getWidth() - half, getHeight(), paint);
        // running is cleared before the callback so a later redraw cannot report the end a second
        // time.
        if (elapsed >= LIMIT) {
            running = false;
            if (listener != null) {
                listener.finish();
            }
        } else {
            postInvalidateDelayed(40);
        }
    }
}
