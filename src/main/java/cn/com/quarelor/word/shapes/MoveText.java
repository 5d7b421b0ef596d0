/*
 * Keeps a text block's position, wrap width and height in local page coordinates with a
 * StaticLayout built from them, plus a signature line and an optional comment. Every change to
 * text, width, boldness or size ends in reset, which rebuilds the layout and grows the stored
 * height to fit it; scaleTo does not call it and leaves that to scaleEnd. height() combines the
 * stored height, the laid-out text and the signature line, and getCurrentRect, commentRect and
 * hit-testing build on it. Loading multiplies by the caller's scales, saving by
 * DisplayUtil.getScaleXLocalToWeb, with the signY -1 marker unscaled both ways.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * A block of typed text on a page, wrapped to its width, with an optional signature line (name and
 * time) at (signX, signY) and an optional comment line under the text. signY -1 marks a text that
 * goes on onto the next page. JSON: {type:"text", text, x, y, width, height, color, size, bold,
 * name, time, signX, signY, sort, page, comment} on the 1024-wide basis.
 */
public class MoveText extends Shape {

    private String text = "";
    private float x, y;
    private int width, height;
    private float textSize;
    private boolean bold;
    private String name = "";
    private String time = "";
    private int signX, signY;
    /**
     * Fractions of a pixel left over by moveTo, so many small drags move the integer signature
     * position as far as the text.
     */
    private float signRestX, signRestY;
    private int sort;
    private int page;
    private String comment = "";
    private StaticLayout layout;

    public MoveText(int color, float textSize) {
        super(color, 1);
        this.textSize = textSize;
        // A new block is stamped with the current date as its signature time.
        this.time = DisplayUtil.getCurrentDate();
    }

    public MoveText(JSONObject json, float scaleX, float scaleY, int page) throws Exception {
        super(json.optInt("color", 0xff000000), 1);
        text = json.optString("text", "");
        x = (float) json.optDouble("x", 0) * scaleX;
        y = (float) json.optDouble("y", 0) * scaleY;
        // Width defaults to 100 and size to 20 on the stored basis before scaling; height defaults
        // to 0, and reset then raises it to the laid-out text height.
        width = (int) (json.optDouble("width", 100) * scaleX);
        height = (int) (json.optDouble("height", 0) * scaleY);
        textSize = (float) json.optDouble("size", 20) * scaleX;
        bold = json.optBoolean("bold", false);
        name = json.optString("name", "");
        time = json.optString("time", "");
        int sx = json.optInt("signX", 0);
        int sy = json.optInt("signY", 0);
        signX = (int) (sx * scaleX);
        // -1 is kept as it is rather than scaled, so the continuation marker survives loading.
        signY = sy == -1 ? -1 : (int) (sy * scaleY);
        sort = json.optInt("sort", 0);
        // The entry's own page wins; the caller's page number is only the default.
        this.page = json.optInt("page", page);
        comment = json.optString("comment", "");
        reset();
    }

    public static MoveText copy(MoveText src) {
        MoveText t = new MoveText(src.color, src.textSize);
        t.text = src.text;
        t.x = src.x;
        t.y = src.y;
        t.width = src.width;
        t.height = src.height;
        t.bold = src.bold;
        t.name = src.name;
        t.time = src.time;
        t.signX = src.signX;
        t.signY = src.signY;
        t.sort = src.sort;
        t.page = src.page;
        t.comment = src.comment;
        // Rebuilds the layout from the copied fields; the signature fractions kept by moveTo start
        // again at zero.
        t.reset();
        return t;
    }

    public void setText(String text, float x, float y, int width, int height, String name, String time, int signX,
            int signY) {
        this.text = text == null ? "" : text;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.name = name == null ? "" : name;
        this.time = time == null ? "" : time;
        this.signX = signX;
        this.signY = signY;
        reset();
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        reset();
    }

    public String getText() {
        return text;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        reset();
    }

    public String getTime() {
        return time;
    }

    public void setComment(String comment) {
        this.comment = comment == null ? "" : comment;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getPage() {
        return page;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getSignY() {
        return signY;
    }

    private TextPaint textPaint() {
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextSize(textSize);
        Typeface face = MyApplication.getFontFace();
        if (face != null) {
            paint.setTypeface(face);
        }
        paint.setFakeBoldText(bold);
        return paint;
    }

    /** Lays the text out again after a change of text, size or width. */
    public void reset() {
        // A width of zero or less still wraps, at 10 pixels.
        int w = Math.max(width, 10);
        layout = new StaticLayout(text, textPaint(), w, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
        // Height only grows here: text that gets shorter leaves the block at its earlier height.
        if (height < layout.getHeight()) {
            height = layout.getHeight();
        }
    }

    /** Height of the wrapped text alone. */
    public int getTextHeight() {
        return layout == null ? 0 : layout.getHeight();
    }

    /** Height of the whole block: the text and, below it, the signature line. */
    public int height() {
        int h = Math.max(height, getTextHeight());
        if (!TextUtils.isEmpty(name) && signY > 0) {
            // Extends the block down past the signature line: with y 100, signY 180 and textSize
            // 20, the block is at least 180 - 100 + 30 = 110 tall.
            h = (int) Math.max(h, signY - y + textSize * 1.5f);
        }
        return h;
    }

    private RectF commentRect() {
        if (TextUtils.isEmpty(comment)) {
            return null;
        }
        // The comment sits directly under the whole block, signature included, in a strip 1.5 text
        // sizes high and as wide as the text.
        float top = y + height();
        return new RectF(x, top, x + width, top + textSize * 1.5f);
    }

    public boolean containComment(float px, float py) {
        RectF rect = commentRect();
        return rect != null && rect.contains(px, py);
    }

    @Override
    public RectF getCurrentRect() {
        return new RectF(x, y, x + width, y + height());
    }

    private void drawText(Canvas canvas) {
        // A block made by the (color, size) constructor has no layout until setText or setBold, so
        // drawing builds one here.
        if (layout == null) {
            reset();
        }
        canvas.save();
        canvas.translate(x, y);
        layout.draw(canvas);
        canvas.restore();
        TextPaint paint = textPaint();
        // The signature and comment take the text's color, size and typeface but never fake bold.
        paint.setFakeBoldText(false);
        if (!TextUtils.isEmpty(name) && signY > 0) {
            // The baseline sits one text size below signY, at left edge signX.
            canvas.drawText(name + " " + time, signX, signY + textSize, paint);
        }
        RectF rect = commentRect();
        if (rect != null) {
            paint.setTextSize(textSize * 0.8f);
            // Drawn at 0.8 of the text size, with its baseline one full text size below the
            // strip's top.
            canvas.drawText(comment, rect.left, rect.top + textSize, paint);
        }
        if (selected) {
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(0xff3f7fff);
            // The frame follows getCurrentRect, so it covers text and signature but not the
            // comment strip.
            canvas.drawRect(getCurrentRect(), frame);
        }
    }

    @Override
    public void draw(Canvas canvas, float scale) {
        if (erased) {
            return;
        }
        canvas.save();
        canvas.scale(scale, scale);
        drawText(canvas);
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas, float scale, RectF orignRect) {
        if (erased) {
            return;
        }
        canvas.save();
        canvas.translate(-orignRect.left * scale, -orignRect.top * scale);
        canvas.scale(scale, scale);
        drawText(canvas);
        canvas.restore();
    }

    @Override
    public void moveTo(float dx, float dy) {
        x += dx;
        y += dy;
        // The stored fraction is added before truncating: from signX 10, three moves of 0.4 give
        // 10.4 (10, rest 0.4), 10.8 (10, rest 0.8), then 11.2 (11, rest 0.2), so the line has
        // moved 1.2 like the text.
        float nx = signX + signRestX + dx;
        signX = (int) nx;
        signRestX = nx - signX;
        // Only a positive signY moves, so the -1 continuation marker and 0 stay put.
        if (signY > 0) {
            float ny = signY + signRestY + dy;
            signY = (int) ny;
            signRestY = ny - signY;
        }
    }

    @Override
    public boolean isContainPoints(float left, float top, float right, float bottom) {
        RectF rect = new RectF(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
        return RectF.intersects(rect, getCurrentRect());
    }

    @Override
    public void scaleTo(float scale, RectF rect) {
        // Scales about the rectangle's top-left: with rect.left 100, x 150 and scale 2, x becomes
        // 200 and textSize doubles. The layout keeps its old wrap until scaleEnd.
        x = rect.left + (x - rect.left) * scale;
        y = rect.top + (y - rect.top) * scale;
        width = (int) (width * scale);
        height = (int) (height * scale);
        textSize *= scale;
        signX = (int) (rect.left + (signX - rect.left) * scale);
        if (signY > 0) {
            signY = (int) (rect.top + (signY - rect.top) * scale);
        }
    }

    @Override
    public void scaleEnd() {
        // Rebuilds the layout once after the scaleTo calls, so the text wraps to the new width and
        // size.
        reset();
    }

    @Override
    public void transformScreen(float orignScale, float targetScale) {
        // Rescales every coordinate and the text size about (0, 0) by target over origin, for
        // example 1.5 when going from 1 to 1.5, then lays the text out again.
        float f = targetScale / orignScale;
        x *= f;
        y *= f;
        width = (int) (width * f);
        height = (int) (height * f);
        textSize *= f;
        signX = (int) (signX * f);
        if (signY > 0) {
            signY = (int) (signY * f);
        }
        reset();
    }

    @Override
    public void json2Obj() {
    }

    @Override
    public JSONObject obj2Json() throws Exception {
        float s = DisplayUtil.getScaleXLocalToWeb();
        JSONObject object = new JSONObject();
        object.put("type", "text");
        object.put("text", text);
        object.put("x", (double) (x * s));
        object.put("y", (double) (y * s));
        object.put("width", (double) (width * s));
        // Stores the kept height, not height(); the signature's extra depth follows again from
        // signY when the block is drawn after loading.
        object.put("height", (double) (height * s));
        object.put("color", color);
        object.put("size", (double) (textSize * s));
        object.put("bold", bold);
        object.put("name", name);
        object.put("time", time);
        object.put("signX", (int) (signX * s));
        // -1 is written unscaled so a continued text still reads as one when loaded.
        object.put("signY", signY == -1 ? -1 : (int) (signY * s));
        object.put("sort", sort);
        object.put("page", page);
        object.put("comment", comment);
        return object;
    }

    @Override
    public void obj2Json(JsonGenerator g) throws Exception {
        float s = DisplayUtil.getScaleXLocalToWeb();
        g.writeStartObject();
        g.writeStringField("type", "text");
        g.writeStringField("text", text);
        g.writeNumberField("x", x * s);
        g.writeNumberField("y", y * s);
        g.writeNumberField("width", width * s);
        g.writeNumberField("height", height * s);
        g.writeNumberField("color", color);
        g.writeNumberField("size", textSize * s);
        g.writeBooleanField("bold", bold);
        g.writeStringField("name", name);
        g.writeStringField("time", time);
        g.writeNumberField("signX", (int) (signX * s));
        g.writeNumberField("signY", signY == -1 ? -1 : (int) (signY * s));
        g.writeNumberField("sort", sort);
        g.writeNumberField("page", page);
        g.writeStringField("comment", comment);
        g.writeEndObject();
    }
}
