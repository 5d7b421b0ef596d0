package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One eraser stroke in the page history: adding it erases the shapes it hit, undoing it brings
 * them back. It draws nothing and is never saved (it counts as erased itself).
 */
public class RemovedShape extends Shape {

    private final List<Shape> removedShapes;

    public RemovedShape(List<Shape> removedShapes) {
        super();
        this.removedShapes = new ArrayList<Shape>(removedShapes);
        erased = true;
        apply();
    }

    public List<Shape> getRemovedShapes() {
        return removedShapes;
    }

    /** Erases the hit shapes. */
    public void apply() {
        for (Shape shape : removedShapes) {
            shape.setErased(true);
        }
    }

    /** Brings the hit shapes back. */
    public void restore() {
        for (Shape shape : removedShapes) {
            shape.setErased(false);
        }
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
        return new JSONObject();
    }

    @Override
    public void obj2Json(JsonGenerator g) throws Exception {
    }
}
