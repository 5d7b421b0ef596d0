/*
 * Draws a rounded grey track across the whole view and an orange bar whose length is step divided
 * by max, times the width. setStep stores both numbers and asks for a redraw, and onDraw reads
 * them each time it runs.
 */
package cn.com.quarelor.ldbook.pedometer.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar showing a step count relative to the largest count of the list.
 */
public class StepProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max;
    private int step;

    public StepProgressView(Context context) {
        this(context, null);
    }

    public StepProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#E5E5E5"));
        barPaint.setColor(Color.parseColor("#F5A623"));
    }

    /** @param max the list's largest count, @param step this row's count */
    public void setStep(int max, int step) {
        // Values are kept as given; onDraw handles zero, negative and over-max cases.
        this.max = max;
        this.step = step;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        float w = getWidth();
        // A corner radius of half the height gives pill-shaped ends.
        float r = h / 2f;
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, trackPaint);
        // With a zero or negative max or step only the track is drawn, which also avoids dividing
        // by zero.
        if (max > 0 && step > 0) {
            // Clamped to 1, so a step above max fills the track. Example: step 3000, max 12000,
            // width 400 gives a 100-pixel bar.
            float ratio = Math.min(1f, (float) step / max);
            // The bar is never shorter than the height, so a small value still shows a full
            // rounded cap: height 20 with width times ratio 5 draws 20 wide.
            rect.set(0, 0, Math.max(h, w * ratio), h);
            canvas.drawRoundRect(rect, r, r, barPaint);
        }
    }
}
