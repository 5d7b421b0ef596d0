/*
 * Tiles a text string across the whole view, rotated 30 degrees about the centre, and redraws
 * whenever setMark replaces the string. An empty string draws nothing.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a text (the user's name) as a faint diagonal watermark tiled over the screen. It lets
 * touches pass through.
 */
public class WaterMarkWidget extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mark = "";

    public WaterMarkWidget(Context context) {
        this(context, null);
    }

    public WaterMarkWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 0x22 on black keeps the text faint.
        paint.setColor(0x22000000);
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        setClickable(false);
        setFocusable(false);
    }

    public void setMark(String text) {
        // Null is stored as empty, so onDraw's isEmpty check never meets null.
        mark = text == null ? "" : text;
        invalidate();
    }

    public String getMark() {
        return mark;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mark.isEmpty()) {
            return;
        }
        float textWidth = paint.measureText(mark);
        // Columns are the text width plus 80 dip apart; at density 2, a mark 100 px wide gives a
        // step of 260 px.
        float stepX = textWidth + 80 * getResources().getDisplayMetrics().density;
        float stepY = 100 * getResources().getDisplayMetrics().density;
        // Saving here and restoring at the end keeps the rotation out of later drawing on this
        // canvas.
        canvas.save();
        canvas.rotate(-30, getWidth() / 2f, getHeight() / 2f);
        // The grid runs half the diagonal past every edge, so the rotated tiles still cover the
        // corners. For a 1080 by 1920 view, diag is 2202, so y runs from -1101 up to 3021.
        int diag = (int) Math.hypot(getWidth(), getHeight());
        for (float y = -diag / 2f; y < getHeight() + diag / 2f; y += stepY) {
            for (float x = -diag / 2f; x < getWidth() + diag / 2f; x += stepX) {
                canvas.drawText(mark, x, y, paint);
            }
        }
        canvas.restore();
    }
}
