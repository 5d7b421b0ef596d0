/*
 * Holds a recording's path and a rectangle in local page coordinates, and draws a rounded frame
 * with a speaker shape inside, using the color and stroke width from Shape. The rectangle moves
 * with moveTo and rescales with transformScreen, but scaleTo leaves it as it is, so scaling a
 * selection does not resize the mark. Saving writes the rectangle multiplied by
 * DisplayUtil.getScaleXLocalToWeb.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * A voice recording pinned to a page, drawn as a small speaker mark at its rectangle.
 * JSON: {type:"record", path, x, y, width, height}.
 */
public class MoveRecord extends Shape {

    private String path;
    private RectF rect;

    public MoveRecord(String path, RectF rect) {
        super(0xff3f7fff, 2);
        this.path = path;
        // Copied so the caller's rectangle is not shifted by later moves of this shape.
        this.rect = new RectF(rect);
    }

    public String getPath() {
        return path;
    }

    private void drawMark(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRoundRect(rect, 6, 6, paint);
        float cx = rect.centerX();
        float cy = rect.centerY();
        // Sizes the speaker from the shorter side: a 40 by 40 mark gives r = 10, a filled body
        // from cx-15 to cx-5 and cy-5 to cy+5, and an arc of radius 10 around the center.
        float r = Math.min(rect.width(), rect.height()) / 4;
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(cx - r * 1.5f, cy - r / 2, cx - r / 2, cy + r / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        // The arc sweeps 90 degrees from -45, the right-hand quarter of the circle, opening away
        // from the body on its left.
        canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), -45, 90, false, paint);
    }

    @Override
    public void draw(Canvas canvas, float scale) {
        if (erased) {
            return;
        }
        canvas.save();
        canvas.scale(scale, scale);
        drawMark(canvas);
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas, float scale, RectF orignRect) {
        if (erased) {
            return;
        }
        canvas.save();
        // Translating before scaling puts (orignRect.left, orignRect.top) at the canvas origin, so
        // the mark lands in place when drawn on a surface that starts at orignRect.
        canvas.translate(-orignRect.left * scale, -orignRect.top * scale);
        canvas.scale(scale, scale);
        drawMark(canvas);
        canvas.restore();
    }

    @Override
    public RectF getCurrentRect() {
        return rect;
    }

    @Override
    public void moveTo(float x, float y) {
        rect.offset(x, y);
    }

    @Override
    public boolean isContainPoints(float left, float top, float right, float bottom) {
        // Sorted corners let a selection dragged in any direction hit the mark; any overlap
        // counts.
        RectF r = new RectF(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
        return RectF.intersects(r, rect);
    }

    @Override
    public void scaleTo(float scale, RectF origin) {
    }

    @Override
    public void scaleEnd() {
    }

    @Override
    public void transformScreen(float orignScale, float targetScale) {
        // Rescales about (0, 0): going from scale 2 to 1, a rectangle spanning 80 to 120 becomes
        // 40 to 60.
        float f = targetScale / orignScale;
        rect = new RectF(rect.left * f, rect.top * f, rect.right * f, rect.bottom * f);
    }

    @Override
    public void json2Obj() {
    }

    @Override
    public JSONObject obj2Json() throws Exception {
        // One factor is used for all four values, so the saved mark keeps its aspect ratio.
        float s = DisplayUtil.getScaleXLocalToWeb();
        JSONObject object = new JSONObject();
        object.put("type", "record");
        object.put("path", path);
        object.put("x", (double) (rect.left * s));
        object.put("y", (double) (rect.top * s));
        object.put("width", (double) (rect.width() * s));
        object.put("height", (double) (rect.height() * s));
        return object;
    }

    @Override
    public void obj2Json(JsonGenerator g) throws Exception {
        float s = DisplayUtil.getScaleXLocalToWeb();
        g.writeStartObject();
        g.writeStringField("type", "record");
        g.writeStringField("path", path);
        g.writeNumberField("x", rect.left * s);
        g.writeNumberField("y", rect.top * s);
        g.writeNumberField("width", rect.width() * s);
        g.writeNumberField("height", rect.height() * s);
        g.writeEndObject();
    }
}
