/*
 * Draws a column of index labels that splits the view's height evenly and maps a touch's vertical
 * position to a label, highlighting it and telling the listener each time the label under the
 * finger changes. The label set comes from setGroup or setType, both of which clear the highlight;
 * lifting or cancelling the touch clears it again and calls onTouchOver.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical letter index drawn along the side of a list. Touching or dragging over it reports the
 * letter under the finger; lifting the finger reports onTouchOver.
 */
public class ListSideBar extends View {

    public interface OnTouchingLetterChangedListener {
        /**
         * Called once per change of label, not for every move over the same label.
         */
        void onTouchingLetterChanged(String s);

        void onTouchOver();
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private static final String[] LETTERS_WITH_OTHER = {"A", "B", "C", "D", "E", "F", "G", "H",
            "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"};

    private String[] letters = LETTERS_WITH_OTHER;
    /**
     * Index of the highlighted label, -1 for none.
     */
    private int choose = -1;
    private final Paint paint = new Paint();
    private OnTouchingLetterChangedListener listener;

    public ListSideBar(Context context) {
        super(context);
    }

    public ListSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 1: the letters A-Z; 2: A-Z followed by "#" for names that start with no letter. */
    public void setGroup(int group) {
        letters = group == 1 ? LETTERS : LETTERS_WITH_OTHER;
        choose = -1;
        invalidate();
    }

    /** Shows exactly the given index entries, in the given order. */
    public void setType(String[] type) {
        // A null array becomes empty, which turns off drawing and lets touches fall through to the
        // normal View handling.
        letters = type == null ? new String[0] : type;
        choose = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) {
            return;
        }
        int height = getHeight();
        int width = getWidth();
        float singleHeight = (float) height / letters.length;
        float density = getResources().getDisplayMetrics().density;
        paint.setAntiAlias(true);
        // Text is 80% of a row's height, capped at 13 dp, so a short bar shrinks its labels.
        paint.setTextSize(Math.min(singleHeight * 0.8f, 13 * density));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#1770ce") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            float x = width / 2f - paint.measureText(letters[i]) / 2f;
            // Row i is centered at singleHeight * (i + 0.5); adding a third of the text size
            // lowers the baseline so the glyphs look centered on that line.
            float y = singleHeight * i + singleHeight / 2f + paint.getTextSize() / 3f;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (letters.length == 0) {
            return super.dispatchTouchEvent(event);
        }
        // Row from the touch height: in a 540-pixel bar with 27 labels, y = 100 gives 100 / 540 *
        // 27 = 5, the label "F". Indexes outside the array are dropped by the check below.
        int index = (int) (event.getY() / getHeight() * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                invalidate();
                if (listener != null) {
                    listener.onTouchOver();
                }
                break;
            default:
                // Any other action, such as down or move, tints the background while the finger is
                // on the bar.
                setBackgroundColor(Color.parseColor("#22000000"));
                if (index != choose && index >= 0 && index < letters.length) {
                    choose = index;
                    invalidate();
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters[index]);
                    }
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
