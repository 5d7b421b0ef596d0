/*
 * Text view used as a countdown button: start() saves the idle text, disables the view and runs a
 * CountDownTimer that rewrites the text each second through the format. reset(), called when the
 * timer finishes or by the caller, cancels the timer, restores the saved text and re-enables the
 * view. A non-null timer marks a running count.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * "Get code" button: start() disables it and shows the remaining seconds until the count-down
 * (setCountDownMillis, 60 s by default) ends, then restores the original text.
 */
public class CountDownTextView extends TextView {

    private long countDownMillis = 60 * 1000;
    private String countDownFormat = "%d秒后重新获取";
    private CharSequence normalText;
    private CountDownTimer timer;

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountDownMillis(long millis) {
        this.countDownMillis = millis;
    }

    public long getCountDownMillis() {
        return countDownMillis;
    }

    /**
     * Format of the running text; %d is the remaining seconds.
     */
    public void setCountDownFormat(String format) {
        this.countDownFormat = format;
    }

    public boolean isCounting() {
        return timer != null;
    }

    public void start() {
        if (timer != null) {
            timer.cancel();
        } else {
            // Only the first start saves the text; a restart while counting cancels the old timer
            // and keeps the saved idle text instead of capturing the countdown text.
            normalText = getText();
        }
        setEnabled(false);
        setClickable(false);
        setText(String.format(countDownFormat, (int) (countDownMillis / 1000)));
        timer = new CountDownTimer(countDownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so a partial second still shows: 59,990 ms left gives (59990+999)/1000
                // = 60, and 1 ms left gives 1.
                setText(String.format(countDownFormat, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        timer.start();
    }

    public void reset() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (normalText != null) {
            setText(normalText);
        }
        setEnabled(true);
        setClickable(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            // Stops the timer when the view leaves the window so ticks no longer update a detached
            // view.
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }
}
