/*
 * Draws a segment between the inherited corners, optionally with an arrow head at (x2, y2), and
 * replaces the bounds test with a distance-to-segment test. Because getType writes "arrow" or
 * "straight", the flag survives a save and reload.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.json.JSONObject;

/**
 * A straight line from (x1, y1) to (x2, y2); as an "arrow" it gets a head at the end point.
 */
public class StraightLine extends Rectangle {

    private boolean arrow;

    public StraightLine(int color, float strokeWidth, float x1, float y1, float x2, float y2, boolean arrow) {
        super(color, strokeWidth, x1, y1, x2, y2);
        this.arrow = arrow;
    }

    public StraightLine(JSONObject json, float scale) throws Exception {
        super(json, scale);
        arrow = "arrow".equals(json.optString("type"));
    }

    @Override
    protected String getType() {
        return arrow ? "arrow" : "straight";
    }

    @Override
    protected void drawShape(Canvas canvas, Paint paint) {
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawLine(x1, y1, x2, y2, paint);
        if (arrow) {
            double angle = Math.atan2(y2 - y1, x2 - x1);
            float len = Math.max(strokeWidth * 4, 12);
            Path head = new Path();
            head.moveTo(x2, y2);
            // Each head stroke runs len back from the end point at 30 degrees either side of the
            // line. len is four stroke widths but at least 12, so width 2 gives 12.
            head.lineTo((float) (x2 - len * Math.cos(angle - Math.PI / 6)), (float) (y2 - len * Math.sin(angle - Math.PI / 6)));
            head.moveTo(x2, y2);
            head.lineTo((float) (x2 - len * Math.cos(angle + Math.PI / 6)), (float) (y2 - len * Math.sin(angle + Math.PI / 6)));
            canvas.drawPath(head, paint);
        }
    }

    @Override
    public boolean contains(float x, float y) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float lenSq = dx * dx + dy * dy;
        // t is the projection onto the segment clamped to 0..1, and it is 0 for a zero-length
        // line. For line (0,0)-(100,0) and point (50,8), t is 0.5 and the distance is 8, which is
        // within the tolerance of 10.
        float t = lenSq == 0 ? 0 : Math.max(0, Math.min(1, ((x - x1) * dx + (y - y1) * dy) / lenSq));
        float px = x1 + t * dx - x;
        float py = y1 + t * dy - y;
        float tolerance = Math.max(strokeWidth, 10);
        return px * px + py * py <= tolerance * tolerance;
    }
}
