/*
 * Touch handling expects touchDown, then any number of touchMove calls, then touchUp: touchDown
 * resets the point list, the erase flag, the live bitmap and the path, so a gesture that skips it
 * carries state over from the last one. Page points become view-local points by multiplying by the
 * zoom scale and subtracting the view's left and top, plus moveTop on form pages. selectRect is
 * shared by the rubber band while dragging and the selection result afterwards, and the ToolBox
 * singleton supplies both the current tool and every paint used here.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.Tool;
import cn.com.quarelor.word.tools.ToolBox;

import java.util.ArrayList;
import java.util.List;

/**
 * The layer the user draws on, over a page. Each touch comes with its screen point (x, y) and its
 * page point (pageX, pageY); shapes are kept in page points. By tool: LINE records a stroke and
 * adds it to the page as a SuperLine, ERASER erases the shapes it crosses, TEXT marks the box of a
 * new text, TEXT_RECT picks a text, RECT selects the shapes inside a dragged rectangle. The
 * committed shapes of the history are painted first; the stroke in progress is painted into the
 * bitmap the reader hands over (setDrawCanvas); the selection is painted as a dashed frame.
 */
public class DistinctView extends View {

    /**
     * Supplies the zoom scale, the form-page flag, undo/redo refresh and the edit window; when
     * null, scale falls back to 1 and the page counts as a non-form page.
     */
    private ScaleListener scaleListener;
    private ReaderViewListener readerListener;
    private ShapesHistory shapesHistory;
    private Canvas drawCanvas;
    private Bitmap drawBitmap;
    private boolean drawMode;
    /**
     * Vertical offset that applies only on form pages: subtracted in toLocalY and added to the top
     * of the drawing origin in onDraw.
     */
    private int moveTop;
    private int patchWidth, patchHeight;
    private int frameWidth, frameHeight;

    /**
     * Page points of the current LINE stroke, tagged 1 for the down point, 0 for each move and 2
     * for the up point.
     */
    private final List<LinePointF> points = new ArrayList<LinePointF>();
    private final Path path = new Path();
    /**
     * Previous point in view-local coordinates, the start of the next segment drawn into the live
     * bitmap.
     */
    private float lastX, lastY;
    /**
     * Anchor corner of the rubber band for RECT and TEXT drags.
     */
    private float downPageX, downPageY;
    /**
     * Sticky across the gesture through |=, so touchUp reports an erase that happened during any
     * earlier move.
     */
    private boolean erased;

    /**
     * Kept in page coordinates; it is converted to local coordinates only when painted.
     */
    private final RectF selectRect = new RectF();
    private MoveText selectedText;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DistinctView(Context context) {
        super(context);
        // Paint.set copies the attributes, so the frame keeps the dotted style as it was at
        // construction.
        framePaint.set(ToolBox.getInstance().getDottedLinePaint());
    }

    public void setPageView(ScaleListener scaleListener, ReaderViewListener readerListener) {
        this.scaleListener = scaleListener;
        this.readerListener = readerListener;
    }

    public ScaleListener getScaleListener() {
        return scaleListener;
    }

    public void setShapesHistory(ShapesHistory shapesHistory) {
        this.shapesHistory = shapesHistory;
    }

    public void setMoveTop(int moveTop) {
        this.moveTop = moveTop;
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    public void setPatchArea(int width, int height) {
        patchWidth = width;
        patchHeight = height;
    }

    public void setFrame(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setDrawCanvas(Canvas canvas, Bitmap bitmap) {
        drawCanvas = canvas;
        drawBitmap = bitmap;
    }

    private float scale() {
        return scaleListener == null ? 1f : scaleListener.getScale();
    }

    /**
     * Example: pageX 100 at scale 2 in a view whose left is 50 gives 100*2-50 = 150.
     */
    private float toLocalX(float pageX) {
        return pageX * scale() - getLeft();
    }

    private float toLocalY(float pageY) {
        boolean form = scaleListener != null && scaleListener.isFormPage();
        // Example on a form page: pageY 100, scale 2, moveTop 40, top 0 gives 200-40 = 160.
        return pageY * scale() - (form ? moveTop : 0) - getTop();
    }

    private ToolBox.ToolName toolName() {
        Tool tool = ToolBox.getInstance().getCurrentTool();
        // With no current tool, gestures are handled as LINE strokes.
        return tool == null ? ToolBox.ToolName.LINE : tool.getName();
    }

    private void clearDrawBitmap() {
        if (drawBitmap != null && !drawBitmap.isRecycled()) {
            // The bitmap is shared with the reader, so it is wiped in place rather than replaced.
            drawBitmap.eraseColor(Color.TRANSPARENT);
        }
        path.reset();
    }

    public void touchDown(float x, float y, float pageX, float pageY) {
        points.clear();
        erased = false;
        downPageX = pageX;
        downPageY = pageY;
        lastX = toLocalX(pageX);
        lastY = toLocalY(pageY);
        // Clears the previous stroke's pixels so they do not show under the new gesture.
        clearDrawBitmap();
        path.moveTo(lastX, lastY);
        ToolBox.ToolName name = toolName();
        Tool tool = ToolBox.getInstance().getCurrentTool();
        if (tool != null) {
            // The tool receives page points, not screen points.
            tool.touchStart(pageX, pageY);
        }
        if (name == ToolBox.ToolName.LINE) {
            points.add(new LinePointF(pageX, pageY, 1));
        } else if (name == ToolBox.ToolName.ERASER) {
            erased |= eraseAt(pageX, pageY);
        } else if (name == ToolBox.ToolName.RECT) {
            // Clears any earlier selection, including a picked text, before a new rubber band.
            initSelectShapeSize();
        } else if (name == ToolBox.ToolName.TEXT_RECT) {
            // Only a hit on an existing text sets the frame, which then starts as that text's
            // current rect.
            selectedText = findText(pageX, pageY);
            if (selectedText != null) {
                selectRect.set(selectedText.getCurrentRect());
            } else {
                selectRect.setEmpty();
            }
        }
        invalidate();
    }

    public void touchMove(float x, float y, float pageX, float pageY) {
        float lx = toLocalX(pageX);
        float ly = toLocalY(pageY);
        ToolBox.ToolName name = toolName();
        Tool tool = ToolBox.getInstance().getCurrentTool();
        if (tool != null) {
            tool.touchMove(pageX, pageY);
        }
        if (name == ToolBox.ToolName.LINE) {
            points.add(new LinePointF(pageX, pageY, 0));
            path.quadTo(lastX, lastY, (lx + lastX) / 2, (ly + lastY) / 2);
            if (drawCanvas != null) {
                // A copy is scaled so the shared draw paint keeps its width: pen width 3 at scale
                // 2 draws 6 px.
                Paint paint = new Paint(ToolBox.getInstance().getDrawPaint());
                paint.setStrokeWidth(ToolBox.getInstance().getSuperPenWidth() * scale());
                drawCanvas.drawLine(lastX, lastY, lx, ly, paint);
            }
        } else if (name == ToolBox.ToolName.ERASER) {
            erased |= eraseAt(pageX, pageY);
            if (drawCanvas != null) {
                // The eraser's trail is painted with the eraser paint while the hits come from
                // eraseAt.
                drawCanvas.drawLine(lastX, lastY, lx, ly, ToolBox.getInstance().getEraserPaint());
            }
        } else if (name == ToolBox.ToolName.RECT || name == ToolBox.ToolName.TEXT) {
            // Normalised so any drag direction works: from (200,300) to (100,100) gives left 100,
            // top 100, right 200, bottom 300.
            selectRect.set(Math.min(downPageX, pageX), Math.min(downPageY, pageY), Math.max(downPageX, pageX),
                    Math.max(downPageY, pageY));
        }
        // Updated only after drawing, because each segment runs from the previous point to this
        // one.
        lastX = lx;
        lastY = ly;
        invalidate();
    }

    /** Ends the gesture; returns true when shapes were erased, so the page must be repainted. */
    public boolean touchUp(float x, float y, float pageX, float pageY) {
        ToolBox.ToolName name = toolName();
        Tool tool = ToolBox.getInstance().getCurrentTool();
        if (tool != null) {
            tool.touchEnd(pageX, pageY);
        }
        boolean result = false;
        if (name == ToolBox.ToolName.LINE) {
            points.add(new LinePointF(pageX, pageY, 2));
            // A copy of the points is handed to the SuperLine because the list is cleared at the
            // end of this method.
            if (points.size() > 1 && shapesHistory != null) {
                boolean form = scaleListener != null && scaleListener.isFormPage();
                SuperLine line = new SuperLine(new ArrayList<LinePointF>(points), ToolBox.getInstance().getDrawPaint().getColor(),
                        ToolBox.getInstance().getSuperPenWidth(), form, 0);
                shapesHistory.addShape(line);
                notifyUndoRedo();
            }
        } else if (name == ToolBox.ToolName.ERASER) {
            erased |= eraseAt(pageX, pageY);
            // Only an eraser gesture can return true.
            result = erased;
            if (erased) {
                notifyUndoRedo();
            }
        } else if (name == ToolBox.ToolName.RECT) {
            selectShapes();
        } else if (name == ToolBox.ToolName.TEXT) {
            // The TEXT frame is dropped on release, while a TEXT_RECT pick keeps its frame.
            selectRect.setEmpty();
        }
        points.clear();
        clearDrawBitmap();
        invalidate();
        return result;
    }

    private void notifyUndoRedo() {
        if (scaleListener != null) {
            scaleListener.refershUndoRedo(false);
        }
    }

    private boolean eraseAt(float pageX, float pageY) {
        if (shapesHistory == null) {
            return false;
        }
        // Radius in page units: an eraser stroke width of 20 at scale 2 gives 20/2/2 = 5, a
        // 10-unit square around the point.
        float r = ToolBox.getInstance().getEraserPaint().getStrokeWidth() / 2 / scale();
        boolean found = false;
        for (Shape shape : shapesHistory.getShapes()) {
            // Only SuperLine shapes are erasable, and the break limits each call to one shape, so
            // each touch event erases at most one line.
            if (!shape.isErased() && shape instanceof SuperLine
                    && shape.isContainPoints(pageX - r, pageY - r, pageX + r, pageY + r)) {
                shapesHistory.removedShape(shape);
                found = true;
                break;
            }
        }
        return found;
    }

    private MoveText findText(float pageX, float pageY) {
        if (shapesHistory == null) {
            return null;
        }
        List<Shape> shapes = shapesHistory.getShapes();
        // Walks from the end of the list so the most recently added text wins where texts overlap.
        for (int i = shapes.size() - 1; i >= 0; i--) {
            Shape shape = shapes.get(i);
            if (shape instanceof MoveText && !shape.isErased() && shape.contains(pageX, pageY)) {
                return (MoveText) shape;
            }
        }
        return null;
    }

    private void selectShapes() {
        if (shapesHistory == null || selectRect.isEmpty()) {
            selectRect.setEmpty();
            return;
        }
        RectF bounds = null;
        for (Shape shape : shapesHistory.getShapes()) {
            if (shape.isErased()) {
                continue;
            }
            boolean inside = shape.isContainPoints(selectRect.left, selectRect.top, selectRect.right, selectRect.bottom);
            // Shapes outside the rectangle are deselected too, so an earlier selection does not
            // linger.
            shape.setSelected(inside);
            if (inside) {
                RectF r = shape.getCurrentRect();
                if (r != null) {
                    if (bounds == null) {
                        bounds = new RectF(r);
                    } else {
                        // The frame grows to the union of all selected shapes' rects.
                        bounds.union(r);
                    }
                }
            }
        }
        if (bounds == null) {
            // Nothing selected: the frame is cleared and the edit window hidden.
            selectRect.setEmpty();
            if (scaleListener != null) {
                scaleListener.dismissEditWindow();
            }
        } else {
            selectRect.set(bounds);
            if (scaleListener != null) {
                // Adding getLeft and getTop back turns local points into the parent's coordinates,
                // so the window is anchored at the selection's top-right corner.
                scaleListener.showEditWindow(toLocalX(selectRect.right) + getLeft(), toLocalY(selectRect.top) + getTop(),
                        new RectF(selectRect));
            }
        }
    }

    public RectF getSelectShapeSize() {
        return selectRect;
    }

    public void initSelectShapeSize() {
        selectRect.setEmpty();
        selectedText = null;
    }

    public void setSelectShapeSize(float left, float top, float right, float bottom) {
        selectRect.set(left, top, right, bottom);
        // An empty rectangle also forgets the picked text.
        if (selectRect.isEmpty()) {
            selectedText = null;
        }
    }

    public MoveText getSelectedTextShape() {
        return selectedText;
    }

    /** The shape just added has been painted into the page: the live stroke is dropped. */
    public void invalidateLast() {
        clearDrawBitmap();
        invalidate();
    }

    public void refersh() {
        clearDrawBitmap();
        initSelectShapeSize();
        invalidate();
    }

    public void scaleEnd() {
        points.clear();
        clearDrawBitmap();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shapesHistory != null) {
            float s = scale();
            boolean form = scaleListener != null && scaleListener.isFormPage();
            // The visible part of the page in page units: the view's bounds divided by scale, with
            // the top shifted down by moveTop on form pages.
            RectF origin = new RectF(getLeft() / s, (getTop() + (form ? moveTop : 0)) / s, getRight() / s, getBottom() / s);
            for (Shape shape : shapesHistory.getShapes()) {
                // stamps are HistoryDistinctView's to paint
                if (!shape.isErased() && !(shape instanceof StampShape)) {
                    shape.draw(canvas, s, origin);
                }
            }
        }
        // The live stroke shows only in draw mode.
        if (drawMode && drawBitmap != null && !drawBitmap.isRecycled()) {
            canvas.drawBitmap(drawBitmap, 0, 0, null);
        }
        if (!selectRect.isEmpty()) {
            // The frame is converted corner by corner from page to local coordinates.
            canvas.drawRect(toLocalX(selectRect.left), toLocalY(selectRect.top), toLocalX(selectRect.right),
                    toLocalY(selectRect.bottom), framePaint);
        }
    }

    /**
     * Drops references only; the bitmap and canvas are not recycled here.
     */
    public void close() {
        points.clear();
        shapesHistory = null;
        drawCanvas = null;
        drawBitmap = null;
        selectedText = null;
    }
}
