package cn.com.quarelor.oalibrary.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab labels. Tapping a label other than the last chosen one highlights it and reports
 * its index to the OnSegmentBarChangedListener. With the weight flag set the labels share the
 * width equally, otherwise each takes its own width.
 */
public class SegmentBar extends LinearLayout {

    public interface OnSegmentBarChangedListener {
        void onBarItemChanged(int segmentItemIndex);
    }

    private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");
    private static final int COLOR_NORMAL = Color.parseColor("#666666");

    private OnSegmentBarChangedListener listener;
    private boolean weightFlag;
    private int lastIndex = -1;

    public SegmentBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setWeightFlag(boolean weightFlag) {
        this.weightFlag = weightFlag;
    }

    public void setValue(Context context, String[] titles) {
        removeAllViews();
        lastIndex = -1;
        if (titles == null) {
            return;
        }
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            TextView item = new TextView(context);
            item.setText(titles[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(15);
            item.setTextColor(COLOR_NORMAL);
            item.setPadding(pad, 0, pad, 0);
            LayoutParams params = weightFlag ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            item.setLayoutParams(params);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == lastIndex) {
                        return;
                    }
                    setChooseBarItem(index);
                    if (listener != null) {
                        listener.onBarItemChanged(index);
                    } else {
                        lastIndex = index;
                    }
                }
            });
            addView(item);
        }
    }

    public void setOnSegmentBarChangedListener(OnSegmentBarChangedListener listener) {
        this.listener = listener;
    }

    /** Chooses index as if it was tapped: highlights it and tells the listener. */
    public void setDefaultBarItem(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        setChooseBarItem(index);
        if (listener != null) {
            listener.onBarItemChanged(index);
        } else {
            lastIndex = index;
        }
    }

    /** Highlights index without telling the listener. */
    public void setChooseBarItem(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            boolean selected = i == index;
            item.setSelected(selected);
            item.setTextColor(selected ? Color.WHITE : COLOR_NORMAL);
            item.setBackgroundColor(selected ? COLOR_SELECTED : Color.TRANSPARENT);
        }
    }

    /** Records index as the chosen one; tapping it again is ignored. */
    public void changeLast(int index) {
        lastIndex = index;
    }
}
