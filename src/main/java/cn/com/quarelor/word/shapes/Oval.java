package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.json.JSONObject;

/**
 * An ellipse outline inside the rectangle of two corners. JSON type "oval" ("circle" is read too).
 */
public class Oval extends Rectangle {

    public Oval(int color, float strokeWidth, float x1, float y1, float x2, float y2) {
        super(color, strokeWidth, x1, y1, x2, y2);
    }

    public Oval(JSONObject json, float scale) throws Exception {
        super(json, scale);
    }

    @Override
    protected String getType() {
        return "oval";
    }

    @Override
    protected void drawShape(Canvas canvas, Paint paint) {
        canvas.drawOval(bounds(), paint);
    }
}
