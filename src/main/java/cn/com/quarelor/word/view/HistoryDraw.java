package cn.com.quarelor.word.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;

import java.util.List;

/**
 * Paints the committed shapes of a page into one bitmap, which the page view shows over the page
 * image. The scale maps page coordinates onto the bitmap (1 for PDF pages, the form's draw scale
 * for form pages).
 */
public class HistoryDraw {

    private Bitmap bitmap;
    private final Canvas canvas = new Canvas();
    private ShapesHistory shapesHistory;
    private int width;
    private int height;
    private float drawScale = 1f;

    public HistoryDraw(int w, int h, ShapesHistory shapesHistory) {
        this.shapesHistory = shapesHistory;
        createBitmap(w, h);
    }

    private void createBitmap(int w, int h) {
        width = Math.max(w, 1);
        height = Math.max(h, 1);
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        }
        canvas.setBitmap(bitmap);
    }

    public void setShapesHistory(ShapesHistory shapesHistory) {
        this.shapesHistory = shapesHistory;
    }

    public Bitmap historyBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void cleanBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    /** Makes a new bitmap when the size changed; returns whether it did. */
    public boolean resetBitmap(int w, int h) {
        if (w == width && h == height && bitmap != null && !bitmap.isRecycled()) {
            return false;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        createBitmap(w, h);
        return true;
    }

    private boolean ready() {
        return bitmap != null && !bitmap.isRecycled() && shapesHistory != null;
    }

    /** Paints every shape of the page. */
    public void init() {
        init(1f);
    }

    public void init(float scale) {
        drawShapes(scale, false);
    }

    /** Paints the page as it stands now, the selected shapes included. */
    public void initCurrent() {
        initCurrent(1f);
    }

    public void initCurrent(float scale) {
        drawShapes(scale, false);
    }

    /** Paints everything but the selected shapes, which the moving layer shows meanwhile. */
    public void initMoving() {
        initMoving(1f);
    }

    public void initMoving(float scale) {
        drawShapes(scale, true);
    }

    private void drawShapes(float scale, boolean skipSelected) {
        drawScale = scale;
        if (!ready()) {
            return;
        }
        List<Shape> shapes = shapesHistory.getShapes();
        for (int i = 0; i < shapes.size(); i++) {
            Shape shape = shapes.get(i);
            if (shape.isErased() || (skipSelected && shape.isSelected())) {
                continue;
            }
            shape.draw(canvas, scale);
        }
    }

    /** Paints only the shape added last on top of what is there. */
    public void addLastShape() {
        addLastShape(1f);
    }

    public void addLastShape(float scale) {
        if (!ready()) {
            return;
        }
        List<Shape> shapes = shapesHistory.getShapes();
        if (!shapes.isEmpty()) {
            Shape last = shapes.get(shapes.size() - 1);
            if (!last.isErased()) {
                last.draw(canvas, scale);
            }
        }
    }

    /** A form field changed its value: the page is painted again. */
    public void refreshItem(NativeComponent component) {
        if (!ready()) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawShapes(drawScale, false);
    }

    public void destory() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        shapesHistory = null;
    }
}
