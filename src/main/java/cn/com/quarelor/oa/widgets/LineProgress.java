/*
 * Draws a rounded horizontal progress bar with a "done/total" size label, both scaled from
 * progress over totalSize. setUpload picks the background and fill colour pair and should run
 * before the first draw, because both colours start as 0, which is transparent. setProgress(long)
 * redraws at once. The two-argument setProgress and setTotalSize only store values, and validate()
 * posts the redraw, which can be called from a non-UI thread.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.word.util.DisplayUtil;

public class LineProgress extends View {

    private Paint mPaint;
    private int backgroundColor;
    private RectF mReact;
    private long progress = 0, totalSize;

    private int progressColor;

    /**
     * height is the view height (20dp) and lineHeight the bar thickness (10dp). rwidth, declared
     * further down, is the corner radius (3dp).
     */
    private int height, lineHeight;

    public LineProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LineProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineProgress(Context context) {
        super(context);
        init();
    }

    public void setUpload(boolean isUpload) {
        if(isUpload) {
            this.backgroundColor = ContextCompat.getColor(getContext(), R.color.oa_upload_line_gray);
            this.progressColor = ContextCompat.getColor(getContext(), R.color.oa_upload_line_green);
        } else {
            this.backgroundColor = ContextCompat.getColor(getContext(), R.color.oa_download_line_gray);
            this.progressColor = ContextCompat.getColor(getContext(), R.color.oa_download_line_green);
        }
    }

    private Paint textPaint;

    private void init() {
        height = Utils.convertDIP2PX(getContext(),20);
        lineHeight = Utils.convertDIP2PX(getContext(),10);
        rwidth = Utils.convertDIP2PX(getContext(),3);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(lineHeight);
        mReact = new RectF();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(ContextCompat.getColor(getContext(),R.color.oa_text_dark));
        textPaint.setTextSize(DisplayUtil.sp2px(10));
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }


    public void setProgress(long progress, long totalSize) {
        this.progress = progress;
        this.totalSize = totalSize;
    }

    public void validate(){
        postInvalidate();
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
    private int rwidth;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a positive total is known, which also avoids dividing by zero
        // below.
        if(totalSize > 0){
            mReact.set(0, 0, getWidth(), lineHeight);
            mPaint.setColor(backgroundColor);
            canvas.drawRoundRect(mReact, rwidth, rwidth, mPaint);

            mPaint.setColor(progressColor);
            // mReact.width() still holds the full width from the background rectangle, so the fill
            // scales to it. With a width of 400, progress 250 and total 1000, the fill is 100px
            // wide.
            mReact.set(0, 0, progress / (float) totalSize * mReact.width(), lineHeight);
            canvas.drawRoundRect(mReact, rwidth, rwidth, mPaint);

            String msg = Utils.formatFileSize(progress)+"/"+Utils.formatFileSize(totalSize);
            // With the paint's default left alignment, the text starts at the horizontal centre,
            // with its baseline at the bottom edge of the bar.
            canvas.drawText(msg, getWidth()/2, lineHeight, textPaint);
        }
    }
}
