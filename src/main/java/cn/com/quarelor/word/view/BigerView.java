package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The frame of the magnifier write pad: it marks, over the page, the area of the form cell being
 * written (limitRect, in reader coordinates) and follows the page when it moves.
 */
public class BigerView extends View {

    private final Rect limitRect = new Rect();
    private int mtop;
    private int offsetY;
    private int offsetX;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BigerView(Context context) {
        super(context);
        init();
    }

    public BigerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2);
    }

    /** The writable area and the page top it was measured at. */
    public void setLimitRect(Rect rect, int mtop) {
        limitRect.set(rect);
        this.mtop = mtop;
        offsetX = 0;
        offsetY = 0;
        setVisibility(VISIBLE);
        invalidate();
    }

    public Rect getLimitRect() {
        Rect rect = new Rect(limitRect);
        rect.offset(offsetX, offsetY);
        return rect;
    }

    /** The page came to rest with its top at top and its left edge at left. */
    public void endMove(int top, int left) {
        offsetY = top - mtop;
        offsetX = left;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!limitRect.isEmpty()) {
            canvas.drawRect(getLimitRect(), paint);
        }
    }
}
