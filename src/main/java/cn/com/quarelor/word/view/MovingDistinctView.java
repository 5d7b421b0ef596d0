package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.ToolBox;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The layer that shows the selected shapes while they are dragged or resized. A drag moves them by
 * the finger's page offset; with setScale(true) a drag of the bottom-right handle scales them from
 * the selection's top-left corner. Each finished gesture can be taken back with undoMove.
 */
public class MovingDistinctView extends View {

    private static class Step {
        final float dx, dy, factor;
        final RectF origin;

        Step(float dx, float dy, float factor, RectF origin) {
            this.dx = dx;
            this.dy = dy;
            this.factor = factor;
            this.origin = origin;
        }
    }

    private ScaleListener scaleListener;
    private ShapesHistory shapesHistory;
    private final RectF selectRect = new RectF();
    private final RectF startRect = new RectF();
    private boolean scale;
    private int moveTop;
    private int patchWidth, patchHeight;
    private int frameWidth, frameHeight;
    private float downX, downY, lastX, lastY;
    private float gestureFactor = 1f;
    private final LinkedList<Step> steps = new LinkedList<Step>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MovingDistinctView(Context context) {
        super(context);
        framePaint.set(ToolBox.getInstance().getDottedLinePaint());
    }

    public void setPageView(ScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    public void setShapesHistory(ShapesHistory shapesHistory) {
        this.shapesHistory = shapesHistory;
        steps.clear();
    }

    public void setMoveTop(int moveTop) {
        this.moveTop = moveTop;
    }

    public void setPatchArea(int width, int height) {
        patchWidth = width;
        patchHeight = height;
    }

    public void setFrame(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setScale(boolean scale) {
        this.scale = scale;
    }

    public void setSelectShapeSize(RectF rect) {
        selectRect.set(rect);
    }

    public RectF getSelectShapeSize() {
        return selectRect;
    }

    private float viewScale() {
        return scaleListener == null ? 1f : scaleListener.getScale();
    }

    private List<Shape> selected() {
        List<Shape> list = new ArrayList<Shape>();
        if (shapesHistory != null) {
            for (Shape shape : shapesHistory.getShapes()) {
                if (shape.isSelected() && !shape.isErased()) {
                    list.add(shape);
                }
            }
        }
        return list;
    }

    public void touchDown(float x, float y, float pageX, float pageY) {
        downX = lastX = pageX;
        downY = lastY = pageY;
        startRect.set(selectRect);
        gestureFactor = 1f;
        if (scaleListener != null) {
            scaleListener.dismissEditWindow();
        }
    }

    public void touchMove(float x, float y, float pageX, float pageY) {
        if (scale) {
            float width = startRect.width();
            if (width <= 0) {
                return;
            }
            float newWidth = Math.max(width + (pageX - downX), 10);
            float factor = newWidth / width;
            float step = factor / gestureFactor;
            RectF origin = new RectF(startRect);
            for (Shape shape : selected()) {
                shape.scaleTo(step, origin);
            }
            gestureFactor = factor;
            selectRect.set(startRect.left, startRect.top, startRect.left + startRect.width() * factor,
                    startRect.top + startRect.height() * factor);
        } else {
            float dx = pageX - lastX;
            float dy = pageY - lastY;
            for (Shape shape : selected()) {
                shape.moveTo(dx, dy);
            }
            selectRect.offset(dx, dy);
        }
        lastX = pageX;
        lastY = pageY;
        invalidate();
    }

    public void touchUp(float x, float y, float pageX, float pageY) {
        if (scale) {
            for (Shape shape : selected()) {
                shape.scaleEnd();
            }
            if (gestureFactor != 1f) {
                steps.add(new Step(0, 0, gestureFactor, new RectF(startRect)));
            }
        } else if (selectRect.left != startRect.left || selectRect.top != startRect.top) {
            steps.add(new Step(selectRect.left - startRect.left, selectRect.top - startRect.top, 1f, null));
        }
        scale = false;
        if (scaleListener != null) {
            scaleListener.refershUndoRedo(false);
            scaleListener.showEditWindow(toLocalX(selectRect.right) + getLeft(), toLocalY(selectRect.top) + getTop(),
                    new RectF(selectRect));
        }
        invalidate();
    }

    /** Takes back the last move or resize of the selection; false when there is none. */
    public boolean undoMove(String hashId) {
        if (steps.isEmpty()) {
            return false;
        }
        Step step = steps.removeLast();
        List<Shape> shapes = selected();
        if (step.factor != 1f) {
            for (Shape shape : shapes) {
                shape.scaleTo(1f / step.factor, step.origin);
                shape.scaleEnd();
            }
            selectRect.set(step.origin);
        } else {
            for (Shape shape : shapes) {
                shape.moveTo(-step.dx, -step.dy);
            }
            selectRect.offset(-step.dx, -step.dy);
        }
        invalidate();
        return true;
    }

    private float toLocalX(float pageX) {
        return pageX * viewScale() - getLeft();
    }

    private float toLocalY(float pageY) {
        boolean form = scaleListener != null && scaleListener.isFormPage();
        return pageY * viewScale() - (form ? moveTop : 0) - getTop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = viewScale();
        boolean form = scaleListener != null && scaleListener.isFormPage();
        RectF origin = new RectF(getLeft() / s, (getTop() + (form ? moveTop : 0)) / s, getRight() / s, getBottom() / s);
        for (Shape shape : selected()) {
            shape.draw(canvas, s, origin);
        }
        if (!selectRect.isEmpty()) {
            canvas.drawRect(toLocalX(selectRect.left), toLocalY(selectRect.top), toLocalX(selectRect.right),
                    toLocalY(selectRect.bottom), framePaint);
        }
    }

    public void close() {
        steps.clear();
        shapesHistory = null;
    }
}
