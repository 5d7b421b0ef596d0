/*
 * Carries a media file's id, path, name, type and time as a page shape, so it is saved and loaded
 * along with the page's other shapes. Every drawing, moving and scaling method does nothing, and
 * isContainPoints always returns false, so a selection drag never picks it up and it never changes
 * place. Both obj2Json forms write the five strings as they are under type "attach", with no
 * coordinates, and the JSON constructor reads the same keys back.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * A media file (recording, video or picture) attached to a page. It is not drawn on the page; the
 * screen lists it with a RecordWidget.
 */
public class MoveAttach extends Shape {

    /**
     * Written as the "type" key, which tells this entry apart from the other shapes in a page's
     * JSON.
     */
    private static final String TYPE = "attach";

    private String id;
    private String filepath;
    private String filename;
    private String filetype;
    private String time;

    public MoveAttach(String id, String filepath, String filename, String filetype, String time) {
        super();
        this.id = id;
        this.filepath = filepath;
        this.filename = filename;
        this.filetype = filetype;
        this.time = time;
    }

    /**
     * optString yields "" for a missing key, so a loaded attachment has no null fields, unlike one
     * built by the first constructor from null arguments.
     */
    public MoveAttach(JSONObject json) {
        super();
        id = json.optString("id");
        filepath = json.optString("filepath");
        filename = json.optString("filename");
        filetype = json.optString("filetype");
        time = json.optString("time");
    }

    public String getId() {
        return id;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFilename() {
        return filename;
    }

    public String getFiletype() {
        return filetype;
    }

    public String getTime() {
        return time;
    }

    @Override
    public void draw(Canvas canvas, float scale) {
    }

    @Override
    public void draw(Canvas canvas, float scale, RectF orignRect) {
    }

    @Override
    public void moveTo(float x, float y) {
    }

    @Override
    public boolean isContainPoints(float left, float top, float right, float bottom) {
        // Returning false keeps the attachment out of every selection rectangle.
        return false;
    }

    @Override
    public void scaleTo(float scale, RectF rect) {
    }

    @Override
    public void scaleEnd() {
    }

    @Override
    public void json2Obj() {
    }

    @Override
    public JSONObject obj2Json() throws Exception {
        // Nothing here goes through the local-to-web factor used by the drawn shapes, because an
        // attachment has no position.
        JSONObject object = new JSONObject();
        object.put("type", TYPE);
        object.put("id", id);
        object.put("filepath", filepath);
        object.put("filename", filename);
        object.put("filetype", filetype);
        object.put("time", time);
        return object;
    }

    @Override
    public void obj2Json(JsonGenerator g) throws Exception {
        g.writeStartObject();
        g.writeStringField("type", TYPE);
        g.writeStringField("id", id);
        g.writeStringField("filepath", filepath);
        g.writeStringField("filename", filename);
        g.writeStringField("filetype", filetype);
        g.writeStringField("time", time);
        g.writeEndObject();
    }
}
