/*
 * Lets the user position a bitmap behind a fixed crop frame and then export that crop.
 * onSizeChanged derives the frame from the view size, and place scales the bitmap to cover the
 * frame and centres it. Drag and pinch both change one shared matrix, after which keepFrameCovered
 * pushes the picture back so no part of the frame is left empty. The placed flag makes fitting
 * lazy: a new bitmap or a size change clears it, and the next draw or cut redoes the fit.
 * cutImageBitmap replays the same matrix into an off-screen bitmap of the frame's shape and
 * compresses that to a file.
 */
package cn.com.quarelor.ldbook.photoview.workgroupView;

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

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a picture under a fixed cover-shaped frame (full width, 3:5 high); the user drags and
 * pinches the picture, and cutImageBitmap writes the part inside the frame as a JPEG.
 */
public class ImageCutView extends View {

    /**
     * Frame height as a fraction of width; the exported bitmap uses the same ratio.
     */
    private static final float FRAME_RATIO = 0.6f;
    /**
     * Upper limit on exported width in pixels; narrower frames export at their own width.
     */
    private static final int OUTPUT_WIDTH = 1080;

    private Bitmap bitmap;
    /**
     * Maps bitmap pixels to view coordinates; gestures post-multiply it, so each change applies in
     * screen space.
     */
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;
    /**
     * False until place has fitted the matrix to the current bitmap and frame.
     */
    private boolean placed;

    public ImageCutView(Context context) {
        this(context, null);
    }

    public ImageCutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shadePaint.setColor(Color.parseColor("#99000000"));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, converted to pixels.
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus point, then keepFrameCovered undoes any shrink
                // or gap the pinch caused.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                invalidate();
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new picture must be fitted again; this happens lazily because the frame may not be
        // known yet.
        placed = false;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: width 1080 and height 1920 give a 648-high frame from 636 to 1284, centred
        // vertically and spanning the full width.
        float frameHeight = w * FRAME_RATIO;
        frame.set(0, (h - frameHeight) / 2f, w, (h + frameHeight) / 2f);
        // The old placement was computed for the previous frame, so it is redone at the next draw.
        placed = false;
    }

    private void place() {
        // Before the first layout the frame is empty; placed stays false and fitting is tried
        // again later.
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        // The cover scale is the larger of the two ratios, so both sides reach the frame. Example:
        // bitmap 2000×1000 and frame 1080×648 give max(0.54, 0.648) = 0.648, making the picture
        // 1296×648, which is then shifted left by 108 to centre it.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2f,
                frame.centerY() - bitmap.getHeight() * scale / 2f);
        placed = true;
    }

    private RectF imageRect() {
        // Bitmap bounds mapped through the matrix, that is, where the picture currently lies on
        // screen.
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        return rect;
    }

    /** Keeps the picture at least as large as the frame and covering it entirely. */
    private void keepFrameCovered() {
        if (bitmap == null) {
            return;
        }
        RectF rect = imageRect();
        // If the picture is too small on either axis, it is scaled up around the frame's centre by
        // the factor that restores cover, then measured again.
        if (rect.width() < frame.width() || rect.height() < frame.height()) {
            float s = Math.max(frame.width() / rect.width(), frame.height() / rect.height());
            matrix.postScale(s, s, frame.centerX(), frame.centerY());
            rect = imageRect();
        }
        float dx = 0;
        float dy = 0;
        // The picture is now at least as large as the frame, so at most one edge per axis can show
        // a gap; the shift is just enough to close it.
        if (rect.left > frame.left) {
            dx = frame.left - rect.left;
        } else if (rect.right < frame.right) {
            dx = frame.right - rect.right;
        }
        if (rect.top > frame.top) {
            dy = frame.top - rect.top;
        } else if (rect.bottom < frame.bottom) {
            dy = frame.bottom - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // Deferred fitting runs here because the frame is known by the time of drawing.
            if (!placed) {
                place();
            }
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
        // Only the areas above and below are shaded, because the frame spans the full width.
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The detector sees each event first, so isInProgress below reflects the current gesture.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only with one finger and no pinch in progress, so the two gestures never
                // both move the picture.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepFrameCovered();
                    invalidate();
                }
                // The last position is updated even when not panning, so the next one-finger move
                // starts from here without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking continues from another: if pointer index 0 lifts,
                // index 1 is kept; otherwise index 0.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            default:
                break;
        }
        // Once a bitmap is shown the whole gesture is consumed; without one, touches pass through.
        return true;
    }

    /**
     * Writes the part of the picture inside the frame to path as a JPEG (OUTPUT_WIDTH wide at
     * most).
     */
    public void cutImageBitmap(String path) throws FileNotFoundException {
        if (bitmap == null) {
            throw new FileNotFoundException("no image");
        }
        // Fits the picture if it has never been drawn, so a cut right after setImageBitmap still
        // uses the covering placement.
        if (!placed) {
            place();
        }
        // Frame width capped at OUTPUT_WIDTH and at least 1: a 1440-wide frame exports 1080 wide,
        // a 720-wide frame exports 720.
        int outWidth = (int) Math.min(OUTPUT_WIDTH, Math.max(1, frame.width()));
        if (frame.isEmpty()) {
            // Before any layout, the bitmap's width sets the size instead, still capped.
            outWidth = Math.min(OUTPUT_WIDTH, bitmap.getWidth());
        }
        // Example: width 1080 gives height 648.
        int outHeight = Math.max(1, (int) (outWidth * FRAME_RATIO));
        Bitmap out = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // Black shows wherever the picture does not cover the output.
        canvas.drawColor(Color.BLACK);
        Matrix m = new Matrix(matrix);
        if (!frame.isEmpty()) {
            // Moves the frame's corner to the origin, then scales view pixels to output pixels.
            // Example: a 1440-wide frame into 1080 output pixels gives a factor of 0.75.
            m.postTranslate(-frame.left, -frame.top);
            m.postScale(outWidth / frame.width(), outHeight / frame.height());
        } else {
            // Without a frame, the whole bitmap is centre-cropped into the output using the same
            // cover rule as place.
            float s = Math.max((float) outWidth / bitmap.getWidth(), (float) outHeight / bitmap.getHeight());
            m.reset();
            m.postScale(s, s);
            m.postTranslate((outWidth - bitmap.getWidth() * s) / 2f, (outHeight - bitmap.getHeight() * s) / 2f);
        }
        canvas.drawBitmap(bitmap, m, bitmapPaint);
        // An unopenable path throws FileNotFoundException here, before anything is written.
        FileOutputStream os = new FileOutputStream(path);
        boolean written;
        try {
            // JPEG at quality 90.
            written = out.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } finally {
            try {
                os.close();
            } catch (IOException ignored) {
            }
            // The output bitmap is recycled on both success and failure; the view's own bitmap is
            // left alone.
            out.recycle();
        }
        // A false return from compress is reported as the declared FileNotFoundException.
        if (!written) {
            throw new FileNotFoundException("could not write image to " + path);
        }
    }
}
