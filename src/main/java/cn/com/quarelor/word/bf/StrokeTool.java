package cn.com.quarelor.word.bf;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

/**
 * Pen width along a stroke and the filled outline of a whole stroke.
 */
public class StrokeTool {

    private static final float MIN_FACTOR = 0.4f;
    private static final float SPEED_BASE = 60f;

    /**
     * Sets the width of point index of the stroke from the pen width and the distance to the
     * point before it: a fast (long) move thins the line, a slow one keeps it full. mode 1 keeps
     * the full width; scale scales the distance that counts as fast.
     */
    public static void calPointParam(InkStroke stroke, int index, float width, int mode, float scale) {
        List<InkPoint> points = stroke.getPointList();
        if (index < 0 || index >= points.size()) {
            return;
        }
        InkPoint point = points.get(index);
        float full = width * 2;
        if (index == 0 || mode == 1) {
            point.width = full;
            return;
        }
        InkPoint last = points.get(index - 1);
        float dx = point.x - last.x;
        float dy = point.y - last.y;
        float dist = (float) Math.sqrt(dx * dx + dy * dy);
        float factor = 1.2f - dist / (SPEED_BASE * (scale <= 0 ? 1 : scale));
        factor = Math.max(MIN_FACTOR, Math.min(1f, factor));
        float lastWidth = last.width > 0 ? last.width : full;
        point.width = lastWidth * 0.7f + full * factor * 0.3f;
    }

    /**
     * The closed outline of a stroke through points with the given pen width, ready to be filled.
     * With taper the ends narrow; wScale scales the width and pScale the coordinates.
     */
    public static Path drawPath(List<PointF> points, float lineWidth, boolean taper, float wScale, float pScale) {
        Path path = new Path();
        int n = points.size();
        if (n == 0) {
            return path;
        }
        float half = lineWidth * wScale;
        if (n == 1) {
            PointF p = points.get(0);
            path.addCircle(p.x * pScale, p.y * pScale, half, Path.Direction.CW);
            return path;
        }
        float[] lx = new float[n];
        float[] ly = new float[n];
        float[] rx = new float[n];
        float[] ry = new float[n];
        for (int i = 0; i < n; i++) {
            PointF prev = points.get(Math.max(0, i - 1));
            PointF next = points.get(Math.min(n - 1, i + 1));
            float dx = (next.x - prev.x) * pScale;
            float dy = (next.y - prev.y) * pScale;
            float len = (float) Math.sqrt(dx * dx + dy * dy);
            float nx = len > 0 ? -dy / len : 0;
            float ny = len > 0 ? dx / len : 0;
            float w = half;
            if (taper) {
                float t = Math.min(i, n - 1 - i) / 3f;
                w = half * Math.max(0.3f, Math.min(1f, t));
            }
            float px = points.get(i).x * pScale;
            float py = points.get(i).y * pScale;
            lx[i] = px + nx * w;
            ly[i] = py + ny * w;
            rx[i] = px - nx * w;
            ry[i] = py - ny * w;
        }
        path.moveTo(lx[0], ly[0]);
        for (int i = 1; i < n; i++) {
            path.quadTo(lx[i - 1], ly[i - 1], (lx[i - 1] + lx[i]) / 2, (ly[i - 1] + ly[i]) / 2);
        }
        path.lineTo(lx[n - 1], ly[n - 1]);
        path.lineTo(rx[n - 1], ry[n - 1]);
        for (int i = n - 2; i >= 0; i--) {
            path.quadTo(rx[i + 1], ry[i + 1], (rx[i + 1] + rx[i]) / 2, (ry[i + 1] + ry[i]) / 2);
        }
        path.lineTo(rx[0], ry[0]);
        path.close();
        return path;
    }
}
