/*
 * Small stand-in for the gesturelocklib GestureLockView (com.am.gesturelocklib), written for this
 * project. It keeps only the members this code base calls: a 3x3 gesture pad that compares the
 * drawn gesture with a key.
 */
package com.am.gesturelocklib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture code is the digits "1".."9" of the joined dots (left to right, top to bottom) in
 * drawing order. When the finger lifts, the listener hears whether the code equals the key.
 */
public class GestureLockView extends View {

    public interface OnGestureFinishListener {
        void OnGestureFinish(boolean success, String gestureCode);
    }

    private static final int SIZE = 3;
    private static final int COLOR_NORMAL = 0xFFB0BEC5;
    private static final int COLOR_SELECTED = 0xFF1E88E5;
    private static final int COLOR_WRONG = 0xFFE53935;

    private String key;
    private OnGestureFinishListener listener;
    private final List<Integer> selected = new ArrayList<Integer>();
    private boolean drawing;
    private boolean wrong;
    private float touchX;
    private float touchY;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable reset = new Runnable() {
        @Override
        public void run() {
            selected.clear();
            wrong = false;
            invalidate();
        }
    };

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2 * density);
        dot.setStyle(Paint.Style.FILL);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(3 * density);
        line.setStrokeCap(Paint.Cap.ROUND);
        line.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? width : Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    private float cx(int index) {
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
        return getPaddingLeft() + (index % SIZE) * cell + cell / 2f;
    }

    private float cy(int index) {
        float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
        return getPaddingTop() + (index / SIZE) * cell + cell / 2f;
    }

    private float radius() {
        float w = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
        float h = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
        return Math.min(w, h) * 0.28f;
    }

    private int hit(float x, float y) {
        float r = radius() * 1.2f;
        for (int i = 0; i < SIZE * SIZE; i++) {
            float dx = x - cx(i);
            float dy = y - cy(i);
            if (dx * dx + dy * dy <= r * r) {
                return i;
            }
        }
        return -1;
    }

    private void select(int index) {
        if (index < 0 || selected.contains(index)) {
            return;
        }
        if (!selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            int r1 = last / SIZE, c1 = last % SIZE, r2 = index / SIZE, c2 = index % SIZE;
            if ((r1 + r2) % 2 == 0 && (c1 + c2) % 2 == 0) {
                int middle = ((r1 + r2) / 2) * SIZE + (c1 + c2) / 2;
                if (middle != last && middle != index && !selected.contains(middle)) {
                    selected.add(middle);
                }
            }
        }
        selected.add(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(reset);
                selected.clear();
                wrong = false;
                drawing = true;
                select(hit(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    select(hit(touchX, touchY));
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!selected.isEmpty()) {
                    StringBuilder code = new StringBuilder();
                    for (Integer i : selected) {
                        code.append(i + 1);
                    }
                    String gestureCode = code.toString();
                    boolean success = key != null && key.equals(gestureCode);
                    wrong = !success;
                    handler.postDelayed(reset, success ? 300 : 1000);
                    if (listener != null) {
                        listener.OnGestureFinish(success, gestureCode);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                selected.clear();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int active = wrong ? COLOR_WRONG : COLOR_SELECTED;
        float r = radius();
        if (!selected.isEmpty()) {
            path.reset();
            path.moveTo(cx(selected.get(0)), cy(selected.get(0)));
            for (int k = 1; k < selected.size(); k++) {
                path.lineTo(cx(selected.get(k)), cy(selected.get(k)));
            }
            if (drawing) {
                path.lineTo(touchX, touchY);
            }
            line.setColor(active);
            canvas.drawPath(path, line);
        }
        for (int i = 0; i < SIZE * SIZE; i++) {
            boolean on = selected.contains(i);
            ring.setColor(on ? active : COLOR_NORMAL);
            dot.setColor(on ? active : COLOR_NORMAL);
            canvas.drawCircle(cx(i), cy(i), r, ring);
            canvas.drawCircle(cx(i), cy(i), on ? r * 0.35f : r * 0.12f, dot);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(reset);
        super.onDetachedFromWindow();
    }
}
