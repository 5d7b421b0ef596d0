package cn.com.quarelor.word.workflow;

import android.graphics.Canvas;
import android.graphics.RectF;

import cn.com.quarelor.word.shapes.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * The opinions one workflow step (process) left on a page: its texts and strokes, drawn together
 * over the page. Read from the "processes" of a truepaper page.
 */
public class ProcessShape {

    private String processId;
    private String nodeId;
    private String userId;
    private String userName;
    private int sort;
    private final List<Shape> datas = new ArrayList<Shape>();

    public ProcessShape(String processId, String nodeId, String userId, String userName, int sort) {
        this.processId = processId;
        this.nodeId = nodeId;
        this.userId = userId;
        this.userName = userName;
        this.sort = sort;
    }

    /** A copy of the step's identity, without its shapes. */
    public static ProcessShape copy(ProcessShape src) {
        return new ProcessShape(src.processId, src.nodeId, src.userId, src.userName, src.sort);
    }

    public List<Shape> getDatas() {
        return datas;
    }

    public void addShape(Shape shape) {
        if (shape != null) {
            datas.add(shape);
        }
    }

    public void draw(Canvas canvas, float scale, RectF rect) {
        for (Shape shape : datas) {
            if (!shape.isErased()) {
                shape.draw(canvas, scale, rect);
            }
        }
    }

    /** Draws the step's shapes into the magnifier area initRect at the reader's scale. */
    public void drawBigger(Canvas canvas, RectF initRect, float scale) {
        for (Shape shape : datas) {
            if (shape.isErased()) {
                continue;
            }
            if (shape instanceof cn.com.quarelor.word.shapes.TextShape) {
                ((cn.com.quarelor.word.shapes.TextShape) shape).drawBigger(canvas, initRect, scale);
            } else {
                shape.drawBigger(canvas, initRect);
            }
        }
    }

    public String getProcessId() {
        return processId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getSort() {
        return sort;
    }
}
