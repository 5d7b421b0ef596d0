package cn.com.quarelor.oa.speech;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The moving sound wave shown while dictating. setVolume (0 to about 60) sets the wave height;
 * start() and stop() run and halt the animation, isViewAlive() tells whether it runs.
 */
public class VoiceLineView extends View {

    private static final int MAX_VOLUME = 60;
    private static final long FRAME = 40;

    private final Paint paint = new Paint();
    private final Path path = new Path();
    private boolean alive;
    private float volume;
    private float shownVolume;
    private float phase;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!alive) {
                return;
            }
            phase += 0.35f;
            shownVolume += (volume - shownVolume) * 0.3f;
            invalidate();
            postDelayed(this, FRAME);
        }
    };

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xff1e88e5);
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
    }

    public boolean isViewAlive() {
        return alive;
    }

    public void start() {
        if (!alive) {
            alive = true;
            post(frame);
        }
    }

    public void stop() {
        alive = false;
        removeCallbacks(frame);
        volume = 0;
        shownVolume = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float middle = height / 2f;
        float amplitude = Math.max(2, (height / 2f - paint.getStrokeWidth()) * shownVolume / MAX_VOLUME);
        for (int line = 0; line < 3; line++) {
            float a = amplitude * (1 - line * 0.3f);
            paint.setAlpha(255 - line * 70);
            path.reset();
            for (int x = 0; x <= width; x += 4) {
                float t = (float) x / width;
                float envelope = (float) Math.sin(Math.PI * t);
                float y = middle + (float) Math.sin(t * 4 * Math.PI + phase + line) * a * envelope;
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
