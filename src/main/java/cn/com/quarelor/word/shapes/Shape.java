package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * Base of everything drawn on a page: strokes, texts, stamps, form fields. Coordinates are local
 * page pixels; obj2Json writes them on the server's 1024-wide basis.
 */
public abstract class Shape {

    /** Magnification of the magnifier (Big) writing area. */
    public static float FACTOR = 5.0f;

    protected int color;
    /** Colour the form fields draw their values in. */
    protected int color_2;
    protected float strokeWidth;
    protected RectF currentRect;
    protected boolean selected;
    protected boolean erased;

    public Shape() {
    }

    public Shape(int color, float strokeWidth) {
        this.color = color;
        this.color_2 = color;
        this.strokeWidth = strokeWidth;
    }

    public abstract void draw(Canvas canvas, float scale);

    public abstract void draw(Canvas canvas, float scale, RectF orignRect);

    /** Draws into the magnifier; returns whether anything was drawn. */
    public boolean drawBigger(Canvas canvas, RectF initRect) {
        return false;
    }

    public abstract void moveTo(float x, float y);

    public abstract boolean isContainPoints(float left, float top, float right, float bottom);

    public abstract void scaleTo(float scale, RectF rect);

    public abstract void scaleEnd();

    public abstract void json2Obj();

    public abstract JSONObject obj2Json() throws Exception;

    public abstract void obj2Json(JsonGenerator g) throws Exception;

    /** Rescales from one page scale to another; subclasses move their own geometry. */
    public void transformScreen(float orignScale, float targetScale) {
        strokeWidth = strokeWidth / orignScale * targetScale;
        if (currentRect != null) {
            float f = targetScale / orignScale;
            currentRect = new RectF(currentRect.left * f, currentRect.top * f, currentRect.right * f,
                    currentRect.bottom * f);
        }
    }

    public boolean contains(float x, float y) {
        RectF rect = getCurrentRect();
        return rect != null && rect.contains(x, y);
    }

    public RectF getCurrentRect() {
        return currentRect;
    }

    public void setCurrentRect(RectF currentRect) {
        this.currentRect = currentRect;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** Whether the eraser region touches the shape; by default it tests the shape's bounds. */
    public boolean isContainPath(android.graphics.Region region) {
        RectF rect = getCurrentRect();
        if (rect == null || rect.isEmpty()) {
            return false;
        }
        android.graphics.Region hit = new android.graphics.Region(region);
        return hit.op((int) rect.left, (int) rect.top, (int) Math.ceil(rect.right), (int) Math.ceil(rect.bottom),
                android.graphics.Region.Op.INTERSECT);
    }

    public boolean isErased() {
        return erased;
    }

    public void setErased(boolean erased) {
        this.erased = erased;
    }
}
