package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with three stops (small, standard, large) for the font size: labels "A" of growing
 * size above a line with one tick per stop and a round thumb that snaps to the nearest stop.
 */
public class SetTextSizeView extends View {

    public interface OnPointResultListener {
        void onPointResult(int position);
    }

    private static final int POINTS = 3;
    private static final float[] LABEL_SCALE = {0.8f, 1.0f, 1.2f};

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private int currentProgress = 1;
    private float dragX = -1;
    private OnPointResultListener listener;

    public SetTextSizeView(Context context) {
        this(context, null);
    }

    public SetTextSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetTextSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#999999"));
        linePaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.parseColor("#2F7FE0"));
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnPointResultListener(OnPointResultListener listener) {
        this.listener = listener;
    }

    public void setcurrentProgress(int progress) {
        currentProgress = Math.max(0, Math.min(POINTS - 1, progress));
        dragX = -1;
        invalidate();
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize((int) (90 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float margin() {
        return 30 * density;
    }

    private float pointX(int index) {
        float usable = getWidth() - 2 * margin();
        return margin() + usable * index / (POINTS - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineY = getHeight() * 0.65f;
        canvas.drawLine(pointX(0), lineY, pointX(POINTS - 1), lineY, linePaint);
        for (int i = 0; i < POINTS; i++) {
            float x = pointX(i);
            canvas.drawLine(x, lineY - 6 * density, x, lineY + 6 * density, linePaint);
            textPaint.setTextSize(16 * density * LABEL_SCALE[i]);
            canvas.drawText("A", x, lineY - 16 * density, textPaint);
        }
        float thumbX = dragX >= 0 ? dragX : pointX(currentProgress);
        canvas.drawCircle(thumbX, lineY, 10 * density, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(pointX(0), Math.min(pointX(POINTS - 1), event.getX()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                dragX = x;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int nearest = 0;
                float best = Float.MAX_VALUE;
                for (int i = 0; i < POINTS; i++) {
                    float d = Math.abs(pointX(i) - x);
                    if (d < best) {
                        best = d;
                        nearest = i;
                    }
                }
                currentProgress = nearest;
                dragX = -1;
                invalidate();
                if (listener != null) {
                    listener.onPointResult(nearest);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
