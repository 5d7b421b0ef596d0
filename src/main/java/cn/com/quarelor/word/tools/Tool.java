package cn.com.quarelor.word.tools;

import android.graphics.Canvas;

/**
 * A drawing tool of the word pad. It remembers the start (x1, y1) and the current or last point
 * (x2, y2) of the gesture in page coordinates.
 */
public abstract class Tool {

    protected ToolBox.ToolName name;
    protected float x1, y1, x2, y2;

    public Tool(ToolBox.ToolName name) {
        this.name = name;
    }

    public ToolBox.ToolName getName() {
        return name;
    }

    public void touchStart(float x, float y) {
        x1 = x;
        y1 = y;
        x2 = x;
        y2 = y;
    }

    public void touchMove(float x, float y) {
        x2 = x;
        y2 = y;
    }

    public void touchEnd(float x, float y) {
        x2 = x;
        y2 = y;
    }

    public abstract void drawPreview(Canvas canvas, float scale);
}
