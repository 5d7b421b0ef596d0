/*
 * Makes a GridView report the full height of all its rows and draws divider lines on top of its
 * cells once they are drawn. The line paint is set up once in the constructor, and setShow_line
 * switches the lines on or off and asks for a redraw.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Grid that takes the height of all its rows (it sits in a scroll view) and, unless
 * setShow_line(false), draws thin lines between its cells.
 */
public class LineGridView extends GridView {

    private final Paint linePaint = new Paint();
    private boolean showLine = true;

    public LineGridView(Context context) {
        this(context, null);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public LineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.parseColor("#E0E0E0"));
        // The stroke is half the screen density but never below 1 px; e.g. density 3 gives 1.5 px
        // and density 1.5 gives 1 px.
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density / 2));
    }

    public void setShow_line(boolean show) {
        showLine = show;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two because a measure spec keeps its mode in the top two
        // bits. AT_MOST with this large bound lets the grid report the height of every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!showLine || getChildCount() == 0) {
            return;
        }
        // Clamped to at least 1 so the modulo below never runs with a zero or negative column
        // count.
        int columns = Math.max(1, getNumColumns());
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View cell = getChildAt(i);
            // The last cell of each row gets no right-hand line; e.g. with 3 columns, i = 2 gives
            // 3 % 3 == 0, so it is skipped.
            if ((i + 1) % columns != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
            }
            canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
        }
    }
}
