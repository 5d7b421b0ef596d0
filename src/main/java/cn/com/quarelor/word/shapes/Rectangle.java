/*
 * Holds a stroked rectangle as two corner points in local page pixels, and serves as the base for
 * Oval and StraightLine, which supply their own getType and drawShape. Each draw builds a fresh
 * paint and hands it to drawShape under a saved, scaled canvas. The JSON constructor multiplies by
 * the caller's scale, and both obj2Json forms multiply by DisplayUtil.getScaleXLocalToWeb. Moving,
 * pinch scaling and page rescaling all edit the four corners in place, and bounds() is derived
 * from them each time it is asked for.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * A rectangle outline spanned by two corners, in page pixels. JSON: {type:"rect", color, width,
 * x1, y1, x2, y2} on the 1024-wide basis.
 */
public class Rectangle extends Shape {

    protected float x1, y1, x2, y2;

    public Rectangle(int color, float strokeWidth, float x1, float y1, float x2, float y2) {
        super(color, strokeWidth);
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public Rectangle(JSONObject json, float scale) throws Exception {
        // Colour and width fall back to defaults, but all four corners are required, and getDouble
        // throws when one is absent.
        super(json.optInt("color", 0xff000000), (float) json.optDouble("width", 2) * scale);
        x1 = (float) json.getDouble("x1") * scale;
        y1 = (float) json.getDouble("y1") * scale;
        x2 = (float) json.getDouble("x2") * scale;
        y2 = (float) json.getDouble("y2") * scale;
    }

    protected String getType() {
        return "rect";
    }

    protected RectF bounds() {
        // Corners may come in any order. For example, (50,80) and (10,20) give left 10, top 20,
        // right 50, bottom 80.
        return new RectF(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
    }

    protected Paint getPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    protected void drawShape(Canvas canvas, Paint paint) {
        canvas.drawRect(bounds(), paint);
    }

    @Override
    public void draw(Canvas canvas, float scale) {
        if (erased) {
            return;
        }
        canvas.save();
        canvas.scale(scale, scale);
        drawShape(canvas, getPaint());
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas, float scale, RectF orignRect) {
        if (erased) {
            return;
        }
        canvas.save();
        // The translate comes before the scale, so page point (orignRect.left, orignRect.top)
        // lands at the canvas origin. With left 100 and scale 2, x 150 is drawn at 150*2-200 =
        // 100.
        canvas.translate(-orignRect.left * scale, -orignRect.top * scale);
        canvas.scale(scale, scale);
        drawShape(canvas, getPaint());
        canvas.restore();
    }

    @Override
    public RectF getCurrentRect() {
        return bounds();
    }

    @Override
    public void moveTo(float x, float y) {
        x1 += x;
        x2 += x;
        y1 += y;
        y2 += y;
    }

    @Override
    public boolean isContainPoints(float left, float top, float right, float bottom) {
        // The selection box may be dragged in any direction, so it is normalised before the
        // overlap test.
        RectF rect = new RectF(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
        return RectF.intersects(rect, bounds());
    }

    @Override
    public void scaleTo(float scale, RectF rect) {
        // Corners scale about the pinch rect's top-left, so rect.left 10, x1 30 and scale 2 give
        // x1 50. The stroke width is left unchanged.
        x1 = rect.left + (x1 - rect.left) * scale;
        x2 = rect.left + (x2 - rect.left) * scale;
        y1 = rect.top + (y1 - rect.top) * scale;
        y2 = rect.top + (y2 - rect.top) * scale;
    }

    @Override
    public void scaleEnd() {
    }

    @Override
    public void transformScreen(float orignScale, float targetScale) {
        super.transformScreen(orignScale, targetScale);
        // The base call has already rescaled strokeWidth and currentRect, and the corners follow
        // with the same ratio.
        float f = targetScale / orignScale;
        x1 *= f;
        x2 *= f;
        y1 *= f;
        y2 *= f;
    }

    @Override
    public void json2Obj() {
    }

    @Override
    public JSONObject obj2Json() throws Exception {
        // s maps local pixels to the web basis, the reverse of the constructor's scale. The type
        // comes from getType, so subclasses keep their own kind.
        float s = DisplayUtil.getScaleXLocalToWeb();
        JSONObject object = new JSONObject();
        object.put("type", getType());
        object.put("color", color);
        object.put("width", (double) (strokeWidth * s));
        object.put("x1", (double) (x1 * s));
        object.put("y1", (double) (y1 * s));
        object.put("x2", (double) (x2 * s));
        object.put("y2", (double) (y2 * s));
        return object;
    }

    @Override
    public void obj2Json(JsonGenerator g) throws Exception {
        float s = DisplayUtil.getScaleXLocalToWeb();
        g.writeStartObject();
        g.writeStringField("type", getType());
        g.writeNumberField("color", color);
        g.writeNumberField("width", strokeWidth * s);
        g.writeNumberField("x1", x1 * s);
        g.writeNumberField("y1", y1 * s);
        g.writeNumberField("x2", x2 * s);
        g.writeNumberField("y2", y2 * s);
        g.writeEndObject();
    }
}
