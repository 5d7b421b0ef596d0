/*
 * Holds one block of text at a page position and wraps it to the stored width with a StaticLayout.
 * layout() must run after any change to text, width or size, because drawing and bounds both read
 * the cached layout; setText and transformScreen call it. Bounds are computed from the layout
 * height each time, not taken from currentRect.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * The page's own text: one block per page (also used for the sign text), laid out from (x, y)
 * over the given width. JSON: {type:"pagetext", text, x, y, width, size, color}.
 */
public class TextShape extends Shape {

    private String text;
    private float x, y, width, textSize;
    private StaticLayout layout;

    public TextShape(String text, float x, float y, float width, float textSize, int color) {
        // A stroke width of 1 is passed to the base class. A null text is stored as the empty
        // string, here and in setText.
        super(color, 1);
        this.text = text == null ? "" : text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.textSize = textSize;
        layout();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        layout();
    }

    private void layout() {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        // Colour and size are copied into the paint now, so later changes show only after layout
        // runs again. The wrap width is at least 10 pixels, so a zero width still lays out.
        layout = new StaticLayout(text, paint, (int) Math.max(width, 10), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
    }

    @Override
    public RectF getCurrentRect() {
        // The height follows the wrapped line count, so more text grows the rect downward.
        return new RectF(x, y, x + width, y + layout.getHeight());
    }

    @Override
    public void draw(Canvas canvas, float scale) {
        // An empty RectF gives a zero offset, so this is the plain scaled draw.
        draw(canvas, scale, new RectF());
    }

    @Override
    public void draw(Canvas canvas, float scale, RectF orignRect) {
        if (erased) {
            return;
        }
        canvas.save();
        canvas.translate(-orignRect.left * scale, -orignRect.top * scale);
        canvas.scale(scale, scale);
        // x and y are applied after the scale, so they are in page units.
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
    }

    /** Draws into the magnifier, whose scale is factor, with initRect the shown page area. */
    public boolean drawBigger(Canvas canvas, RectF initRect, float factor) {
        draw(canvas, factor, initRect);
        return true;
    }

    @Override
    public boolean drawBigger(Canvas canvas, RectF initRect) {
        return drawBigger(canvas, initRect, FACTOR);
    }

    @Override
    public void moveTo(float dx, float dy) {
        x += dx;
        y += dy;
    }

    @Override
    public boolean isContainPoints(float left, float top, float right, float bottom) {
        RectF r = new RectF(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
        return RectF.intersects(r, getCurrentRect());
    }

    @Override
    public void scaleTo(float scale, RectF rect) {
    }

    @Override
    public void scaleEnd() {
    }

    @Override
    public void transformScreen(float orignScale, float targetScale) {
        // Does not call the base method, so strokeWidth and currentRect stay unchanged. Going from
        // scale 1 to 2 moves x 50 to 100 and size 16 to 32, and then the layout is rebuilt.
        float f = targetScale / orignScale;
        x *= f;
        y *= f;
        width *= f;
        textSize *= f;
        layout();
    }

    @Override
    public void json2Obj() {
    }

    @Override
    public JSONObject obj2Json() throws Exception {
        // All lengths, the text size included, are multiplied by s to reach the web basis; the
        // generator form below writes the same keys.
        float s = DisplayUtil.getScaleXLocalToWeb();
        JSONObject object = new JSONObject();
        object.put("type", "pagetext");
        object.put("text", text);
        object.put("x", (double) (x * s));
        object.put("y", (double) (y * s));
        object.put("width", (double) (width * s));
        object.put("size", (double) (textSize * s));
        object.put("color", color);
        return object;
    }

    @Override
    public void obj2Json(JsonGenerator g) throws Exception {
        float s = DisplayUtil.getScaleXLocalToWeb();
        g.writeStartObject();
        g.writeStringField("type", "pagetext");
        g.writeStringField("text", text);
        g.writeNumberField("x", x * s);
        g.writeNumberField("y", y * s);
        g.writeNumberField("width", width * s);
        g.writeNumberField("size", textSize * s);
        g.writeNumberField("color", color);
        g.writeEndObject();
    }
}
