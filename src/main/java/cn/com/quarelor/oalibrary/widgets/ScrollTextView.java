package cn.com.quarelor.oalibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One-line text that runs from the right edge to the left until it has left the view, then tells
 * its ChangeListener (which usually sets the next text) and starts again from the right.
 */
public class ScrollTextView extends TextView {

    /** Told each time the text has run through once. */
    public interface ChangeListener {
        void change();
    }

    private static final long FRAME_MS = 30;

    private ChangeListener changeListener;
    private boolean running;
    private float offset;
    private final float step;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            offset += step;
            float textWidth = getPaint().measureText(getText().toString());
            if (offset > getWidth() + textWidth) {
                offset = 0;
                if (changeListener != null) {
                    changeListener.change();
                }
            }
            scrollTo((int) (offset - getWidth()), 0);
            postDelayed(this, FRAME_MS);
        }
    };

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setHorizontallyScrolling(true);
        step = Math.max(1f, context.getResources().getDisplayMetrics().density * 1.5f);
    }

    public void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    /** Starts (or resumes) the run of the current text. */
    public void startMarqueen() {
        if (running) {
            return;
        }
        running = true;
        removeCallbacks(ticker);
        post(ticker);
    }

    /** Stops the run where it is; startMarqueen resumes it. */
    public void stopMarqueen() {
        running = false;
        removeCallbacks(ticker);
    }

    /** Shows text and runs it from the right edge. */
    public void restartMarqueen(String text) {
        stopMarqueen();
        setText(text);
        offset = 0;
        scrollTo(-getWidth(), 0);
        startMarqueen();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(ticker);
            post(ticker);
        }
    }
}
