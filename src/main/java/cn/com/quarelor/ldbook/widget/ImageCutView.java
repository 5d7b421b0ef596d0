/*
 * Lets the user place a bitmap under a centered square frame by dragging and pinching, then
 * renders the framed area into a 300-pixel square JPEG. One Matrix holds the bitmap's placement:
 * fit sets it so the bitmap covers the frame, touches post translations and scales onto it, onDraw
 * paints through it with a dimmed surround, and cutImageBitmap reuses a copy mapped into output
 * space. cropRect is recomputed from the current size each time, so all of these agree as long as
 * the view keeps its size.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.FileOutputStream;

/**
 * Avatar cropping: the picture can be moved and pinched under a fixed square frame; the framed
 * part is saved by cutImageBitmap.
 */
public class ImageCutView extends View {

    /**
     * Side in pixels of the saved image, independent of the frame's size on screen.
     */
    private static final int OUT_SIZE = 300;

    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final Paint shade = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaler;
    private float lastX;
    private float lastY;

    public ImageCutView(Context context) {
        this(context, null);
    }

    public ImageCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x99000000);
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(3);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    private RectF cropRect() {
        // The frame is 80% of the shorter side; in a 1000x1600 view it is 800 square with its
        // corner at (100, 400).
        float side = Math.min(getWidth(), getHeight()) * 0.8f;
        float l = (getWidth() - side) / 2f;
        float t = (getHeight() - side) / 2f;
        return new RectF(l, t, l + side, t + side);
    }

    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        // Posted so fit runs after a pending layout, when the width is known; fit only resets the
        // matrix while the width is still 0.
        post(new Runnable() {
            @Override
            public void run() {
                fit();
            }
        });
    }

    private void fit() {
        matrix.reset();
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        RectF crop = cropRect();
        // max makes the bitmap cover the whole frame: a 400x200 bitmap under an 800 frame scales
        // by max(2, 4) = 4 to 1600x800, overflowing sideways.
        float scale = Math.max(crop.width() / bitmap.getWidth(), crop.height() / bitmap.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate(crop.centerX() - bitmap.getWidth() * scale / 2f,
                crop.centerY() - bitmap.getHeight() * scale / 2f);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
        RectF crop = cropRect();
        // Four bands around the frame, top and bottom at full width, then left and right between
        // them, so no area is shaded twice.
        canvas.drawRect(0, 0, getWidth(), crop.top, shade);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, shade);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, shade);
        canvas.drawRect(crop, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first so it can follow pinches across all
        // pointers.
        scaler.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging is ignored during a pinch or with several fingers, but lastX/lastY
                // still update so the next single-finger move does not jump.
                if (!scaler.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the remaining one becomes the reference: index 1 if pointer
                // 0 lifted, otherwise index 0.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            default:
                break;
        }
        return true;
    }

    /** Saves the framed part as a square JPEG at path. */
    public boolean cutImageBitmap(String path) {
        if (bitmap == null) {
            return false;
        }
        RectF crop = cropRect();
        Bitmap out = Bitmap.createBitmap(OUT_SIZE, OUT_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Matrix m = new Matrix(matrix);
        // Maps screen coordinates into output space: the frame's corner moves to the origin, then
        // the frame's side scales to 300, e.g. 300/800 = 0.375.
        m.postTranslate(-crop.left, -crop.top);
        m.postScale(OUT_SIZE / crop.width(), OUT_SIZE / crop.height());
        // White shows wherever the bitmap has been panned away from part of the frame.
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        try {
            FileOutputStream fos = new FileOutputStream(path);
            boolean written = out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
            return written;
        } catch (Exception e) {
            return false;
        }
    }
}
