package cn.com.quarelor.word.bf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * The pen that fills the outline paths of a stroke in one colour.
 */
public class SurperBrush {

    private final Paint paint = new Paint();
    private final float width;

    public SurperBrush(int color, float width) {
        this.width = width;
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(1);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getWidth() {
        return width;
    }

    public void drawLinePath(Canvas canvas, Path path) {
        canvas.drawPath(path, paint);
    }

    /** A dot of the pen at (x, y); path receives its outline. */
    public void drawCircle(Canvas canvas, float x, float y, Path path) {
        path.addCircle(x, y, width, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
