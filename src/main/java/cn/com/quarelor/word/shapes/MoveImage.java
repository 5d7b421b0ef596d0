/*
 * Keeps a picture's rectangle in local page coordinates and draws the bitmap stretched into it,
 * loading the bitmap lazily from the inline data or from the file at path. Loading multiplies the
 * stored coordinates by the caller's scale and saving multiplies by
 * DisplayUtil.getScaleXLocalToWeb, so the two factors must be inverse for a load and save to keep
 * the rectangle. moveTo, scaleTo and transformScreen change only the rectangle, and both draw
 * methods share drawImage, differing only in the canvas transform set first.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

import java.io.File;

/**
 * A picture placed on a page, stretched over its rectangle. The picture is a file: an absolute
 * path, or a name inside the folder of the open document (hashId names that document's shape
 * cache). JSON: {type:"image", path, x, y, width, height} on the 1024-wide basis; an inline
 * picture may come as base64 "data" instead of a path.
 */
public class MoveImage extends Shape {

    private String path;
    private String hashId;
    private RectF rect;
    private Bitmap bitmap;
    private String data;

    public MoveImage(String path, RectF rect, String hashId) {
        this.path = path;
        // Copied so that later moves of this shape do not shift the caller's rectangle.
        this.rect = new RectF(rect);
        this.hashId = hashId;
    }

    public MoveImage(JSONObject json, float scale, String hashId) throws Exception {
        this.hashId = hashId;
        path = json.optString("path", "");
        // getDouble throws when a coordinate is missing or not a number, so an entry lacking any
        // of the four fails to load instead of getting a default.
        float x = (float) json.getDouble("x") * scale;
        float y = (float) json.getDouble("y") * scale;
        float w = (float) json.getDouble("width") * scale;
        float h = (float) json.getDouble("height") * scale;
        rect = new RectF(x, y, x + w, y + h);
        data = json.optString("data", "");
        // An inline picture is decoded at once; if decoding gives null, getBitmap later falls back
        // to path.
        if (!TextUtils.isEmpty(data)) {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    public String getPath() {
        return path;
    }

    public String getHashId() {
        return hashId;
    }

    /** A picture stored by name, in the open document's folder; null for an absolute or empty path. */
    public File getNamedFile() {
        // A relative name is resolved against the open document's file, taken as its folder;
        // getBitmap uses an absolute path as it is.
        return TextUtils.isEmpty(path) || new File(path).isAbsolute() ? null
                : new File(ToolBox.getInstance().getFileObject().getFile(), path);
    }

    private Bitmap getBitmap() {
        // Decodes only when no usable bitmap is held, so the file is read once and again only
        // after the bitmap was recycled. A missing file leaves the bitmap null, and then only the
        // selection frame is drawn.
        if ((bitmap == null || bitmap.isRecycled()) && !TextUtils.isEmpty(path)) {
            File named = getNamedFile();
            File file = named == null ? new File(path) : named;
            if (file.exists()) {
                bitmap = DisplayUtil.decodeFile(file.getPath());
            }
        }
        return bitmap;
    }

    private void drawImage(Canvas canvas) {
        Bitmap bm = getBitmap();
        if (bm != null) {
            canvas.drawBitmap(bm, null, rect, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        if (selected) {
            Paint frame = new Paint();
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(0xff3f7fff);
            canvas.drawRect(rect, frame);
        }
    }

    @Override
    public void draw(Canvas canvas, float scale) {
        if (erased) {
            return;
        }
        canvas.save();
        canvas.scale(scale, scale);
        drawImage(canvas);
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas, float scale, RectF orignRect) {
        if (erased) {
            return;
        }
        canvas.save();
        // Translating before scaling puts the point (orignRect.left, orignRect.top) at the canvas
        // origin: with left 100 and scale 2, x 100 maps to 100*2 - 200 = 0.
        canvas.translate(-orignRect.left * scale, -orignRect.top * scale);
        canvas.scale(scale, scale);
        drawImage(canvas);
        canvas.restore();
    }

    @Override
    public RectF getCurrentRect() {
        return rect;
    }

    @Override
    public void setCurrentRect(RectF currentRect) {
        rect = new RectF(currentRect);
    }

    @Override
    public void moveTo(float x, float y) {
        rect.offset(x, y);
    }

    @Override
    public boolean isContainPoints(float left, float top, float right, float bottom) {
        // The corners are sorted so a selection dragged in any direction works; any overlap with
        // the picture counts as a hit.
        RectF r = new RectF(Math.min(left, right), Math.min(top, bottom), Math.max(left, right), Math.max(top, bottom));
        return RectF.intersects(r, rect);
    }

    @Override
    public void scaleTo(float scale, RectF origin) {
        // Scales about the origin rectangle's top-left corner: with origin.left 100, rect.left 150
        // and scale 2, the new left is 100 + 50*2 = 200.
        rect = new RectF(origin.left + (rect.left - origin.left) * scale, origin.top + (rect.top - origin.top) * scale,
                origin.left + (rect.right - origin.left) * scale, origin.top + (rect.bottom - origin.top) * scale);
    }

    @Override
    public void scaleEnd() {
    }

    @Override
    public void transformScreen(float orignScale, float targetScale) {
        // Rescales about (0, 0): going from scale 1 to 1.5, a left edge of 100 becomes 150.
        float f = targetScale / orignScale;
        rect = new RectF(rect.left * f, rect.top * f, rect.right * f, rect.bottom * f);
    }

    @Override
    public void json2Obj() {
    }

    @Override
    public JSONObject obj2Json() throws Exception {
        float s = DisplayUtil.getScaleXLocalToWeb();
        JSONObject object = new JSONObject();
        object.put("type", "image");
        object.put("path", path);
        // Inline data is written back only when present, so a picture that came inline keeps it
        // through a save even with no file at path.
        if (!TextUtils.isEmpty(data)) {
            object.put("data", data);
        }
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
        g.writeStringField("type", "image");
        g.writeStringField("path", path);
        if (!TextUtils.isEmpty(data)) {
            g.writeStringField("data", data);
        }
        g.writeNumberField("x", rect.left * s);
        g.writeNumberField("y", rect.top * s);
        g.writeNumberField("width", rect.width() * s);
        g.writeNumberField("height", rect.height() * s);
        g.writeEndObject();
    }
}
