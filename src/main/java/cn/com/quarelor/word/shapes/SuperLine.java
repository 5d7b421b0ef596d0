/*
 * Keeps one hand-written stroke as a mutable list of points in local page pixels and turns it into
 * a smoothed Path for drawing. Each method that changes the points ends with resetPath, which
 * rebuilds the path and refreshes currentRect, minX and maxX, so drawing and bounds stay in step
 * with the points. The paint is created once and gets its colour and its width, strokeWidth times
 * widthScale, on each draw. Reading JSON multiplies by the caller's scale, and writing multiplies
 * by DisplayUtil.getScaleXLocalToWeb.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A hand-written stroke through a list of points. In JSON it is
 * {"type":"line","color":int,"width":float,"linetype":int,"points":[{"x":..,"y":..}]} with the
 * points on the server's 1024-wide basis.
 */
public class SuperLine extends Shape {

    private static final String TYPE = "line";

    private List<LinePointF> points;
    private Path path;
    private Paint paint;
    private int type;
    private boolean formFlag;
    /**
     * Affects only the drawn width; obj2Json writes strokeWidth without it.
     */
    private float widthScale = 1.0f;
    /**
     * Horizontal extent of the points, reset by resetPath. With no points they stay at these
     * extreme values.
     */
    public float minX = Float.MAX_VALUE;
    public float maxX = -Float.MAX_VALUE;

    public SuperLine(List<LinePointF> points, int color, float width, boolean formFlag, int type) {
        super(color, width);
        this.points = points;
        this.formFlag = formFlag;
        this.type = type;
        resetPath();
    }

    /** scale maps the 1024-wide JSON basis to local pixels. */
    public SuperLine(JSONObject json, float scale, boolean formFlag) {
        super();
        this.formFlag = formFlag;
        points = new ArrayList<LinePointF>();
        // Any parse failure is printed and swallowed, so the stroke keeps whatever fields and
        // points were read before it, and a path is still built below.
        try {
            color = json.optInt("color", 0xff000000);
            strokeWidth = (float) json.optDouble("width", 3) * scale;
            type = json.optInt("linetype", 0);
            JSONArray array = json.getJSONArray("points");
            for (int i = 0; i < array.length(); i++) {
                JSONObject p = array.getJSONObject(i);
                points.add(new LinePointF((float) p.getDouble("x") * scale, (float) p.getDouble("y") * scale, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resetPath();
    }

    /** Whether the eraser region covers any point of the stroke. */
    @Override
    public boolean isContainPath(android.graphics.Region region) {
        // Only the sampled points are tested, cut to int pixels. A region that crosses only the
        // curve between two points is not a hit.
        if (points == null) {
            return false;
        }
        for (LinePointF point : points) {
            if (region.contains((int) point.x, (int) point.y)) {
                return true;
            }
        }
        return false;
    }

    public List<LinePointF> getPoints() {
        return points;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isFormFlag() {
        return formFlag;
    }

    public void setFormFlag(boolean formFlag) {
        this.formFlag = formFlag;
    }

    /** Multiplies (or with divide, divides) the stroke width by scale. */
    public void changeWidthScale(float scale, boolean divide) {
        // A zero scale is ignored. Calls compound: scale 2 twice gives 4, and dividing by 2 then
        // gives 2.
        if (scale == 0) {
            return;
        }
        widthScale = divide ? widthScale / scale : widthScale * scale;
    }

    /**
     * Moves the points between page and sign-cell space: toPage multiplies by scale and adds the
     * offset, otherwise the offset is removed and the points divided by scale.
     */
    public void shapeSizeChange(boolean toPage, float scale, float offsetX, float offsetY) {
        // The two directions are inverses. With scale 0.5 and offset (100,50), toPage maps (40,20)
        // to (120,60), and the other direction maps it back. Dividing needs a non-zero scale.
        for (LinePointF p : points) {
            if (toPage) {
                p.x = p.x * scale + offsetX;
                p.y = p.y * scale + offsetY;
            } else {
                p.x = (p.x - offsetX) / scale;
                p.y = (p.y - offsetY) / scale;
            }
        }
        resetPath();
    }

    /** Rebuilds the path and the bounds from the points. */
    public void resetPath() {
        path = new Path();
        minX = Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        LinePointF last = null;
        for (LinePointF p : points) {
            if (last == null) {
                path.moveTo(p.x, p.y);
            } else {
                // Each quad uses the previous point as its control and ends at the midpoint to
                // this one, which rounds the corners. For A(0,0), B(10,0), C(10,10): moveTo A,
                // quad to (5,0), quad via B to (10,5), and the lineTo below reaches C.
                path.quadTo(last.x, last.y, (last.x + p.x) / 2, (last.y + p.y) / 2);
            }
            last = p;
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        // The curves stop at midpoints, so this lineTo is what reaches the last point. With no
        // points the path is empty and currentRect keeps its previous value.
        if (last != null) {
            path.lineTo(last.x, last.y);
            currentRect = new RectF(minX, minY, maxX, maxY);
        }
    }

    private Paint getPaint() {
        // The paint is created once and reused. Colour and width are set on every call, so changes
        // to color, strokeWidth or widthScale show on the next draw.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth * widthScale);
        return paint;
    }

    @Override
    public void draw(Canvas canvas, float scale) {
        // Erased strokes stay in the list and are only hidden here.
        if (erased || path == null) {
            return;
        }
        canvas.save();
        canvas.scale(scale, scale);
        canvas.drawPath(path, getPaint());
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas, float scale, RectF orignRect) {
        if (erased || path == null) {
            return;
        }
        canvas.save();
        canvas.translate(-orignRect.left * scale, -orignRect.top * scale);
        canvas.scale(scale, scale);
        canvas.drawPath(path, getPaint());
        canvas.restore();
    }

    @Override
    public boolean drawBigger(Canvas canvas, RectF initRect) {
        // Draws at the shared FACTOR with initRect as the shown page area. It reports true even
        // when the stroke is erased and nothing was drawn.
        draw(canvas, FACTOR, initRect);
        return true;
    }

    @Override
    public void moveTo(float x, float y) {
        for (LinePointF p : points) {
            p.x += x;
            p.y += y;
        }
        resetPath();
    }

    @Override
    public boolean contains(float x, float y) {
        // Tests a square of half-side max(strokeWidth, 10) around each point, not the curve
        // itself; width 3 gives a 20-pixel square.
        float tolerance = Math.max(strokeWidth, 10);
        for (LinePointF p : points) {
            if (Math.abs(p.x - x) <= tolerance && Math.abs(p.y - y) <= tolerance) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isContainPoints(float left, float top, float right, float bottom) {
        // One point inside the normalised box is enough to select the whole stroke.
        RectF rect = new RectF(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
        for (LinePointF p : points) {
            if (rect.contains(p.x, p.y)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void scaleTo(float scale, RectF rect) {
        for (LinePointF p : points) {
            p.x = rect.left + (p.x - rect.left) * scale;
            p.y = rect.top + (p.y - rect.top) * scale;
        }
        // Unlike Rectangle, the width scales too. Scale 2 about rect.left 10 moves x 30 to 50 and
        // turns width 3 into 6.
        strokeWidth *= scale;
        resetPath();
    }

    @Override
    public void scaleEnd() {
        resetPath();
    }

    @Override
    public void transformScreen(float orignScale, float targetScale) {
        // The base call rescales strokeWidth; the resetPath below then recomputes currentRect from
        // the moved points.
        super.transformScreen(orignScale, targetScale);
        for (LinePointF p : points) {
            p.x = p.x / orignScale * targetScale;
            p.y = p.y / orignScale * targetScale;
        }
        resetPath();
    }

    @Override
    public void json2Obj() {
    }

    @Override
    public JSONObject obj2Json() throws Exception {
        float s = DisplayUtil.getScaleXLocalToWeb();
        JSONObject object = new JSONObject();
        object.put("type", TYPE);
        object.put("color", color);
        object.put("width", (double) (strokeWidth * s));
        object.put("linetype", type);
        JSONArray array = new JSONArray();
        for (LinePointF p : points) {
            JSONObject point = new JSONObject();
            point.put("x", (double) (p.x * s));
            point.put("y", (double) (p.y * s));
            array.put(point);
        }
        object.put("points", array);
        return object;
    }

    @Override
    public void obj2Json(JsonGenerator g) throws Exception {
        // An erased stroke writes nothing, so it leaves no entry in the enclosing array. The
        // JSONObject form above writes it either way.
        if (erased) {
            return;
        }
        float s = DisplayUtil.getScaleXLocalToWeb();
        g.writeStartObject();
        g.writeStringField("type", TYPE);
        g.writeNumberField("color", color);
        g.writeNumberField("width", strokeWidth * s);
        g.writeNumberField("linetype", type);
        g.writeArrayFieldStart("points");
        for (LinePointF p : points) {
            g.writeStartObject();
            g.writeNumberField("x", p.x * s);
            g.writeNumberField("y", p.y * s);
            g.writeEndObject();
        }
        g.writeEndArray();
        g.writeEndObject();
    }
}
