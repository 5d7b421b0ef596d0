/*
 * Decodes a raw GIF resource into a Movie and redraws it about every 60 ms, centered in the view,
 * with the frame chosen from the time since the first draw. setMovieResource resets that start
 * time and asks for a new layout, so onMeasure picks up the movie's size and onDraw restarts
 * playback from frame zero.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF resource in a loop (used as the "loading" indicator of the chat).
 */
public class GifView extends View {

    private Movie movie;
    /**
     * Uptime of the first draw after a movie was set; 0 means playback has not started yet.
     */
    private long start;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMovieResource(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        start = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null && movie.width() > 0) {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
                    resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (start == 0) {
            start = now;
        }
        // A zero duration would make the modulo below throw, so 1000 ms is used instead; with 2400
        // ms duration and 5000 ms elapsed the frame time is 200.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - start) % duration));
        float left = (getWidth() - movie.width()) / 2f;
        float top = (getHeight() - movie.height()) / 2f;
        movie.draw(canvas, left, top);
        // Only a visible view schedules the next redraw, so the loop stops while hidden until
        // something invalidates the view again.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(60);
        }
    }
}
