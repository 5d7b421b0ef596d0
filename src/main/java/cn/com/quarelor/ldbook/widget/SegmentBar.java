/*
 * Holds a horizontal row of child views, one per string, and keeps at most one selected. setValue
 * replaces the strings, removes the old children and clears the selection before the subclass
 * builds new ones. A click finds its segment through the child's Integer tag, while select marks
 * children by position, so each tag must equal its child's index.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of segment buttons, one per string. Subclasses create the buttons in resolveStringArray,
 * tag each with its Integer index and register this bar as their click listener; the pressed
 * segment is shown selected and reported to the OnSegmentBarChangedListener.
 */
public abstract class SegmentBar extends LinearLayout implements View.OnClickListener {

    public interface OnSegmentBarChangedListener {
        void onBarItemChanged(int segmentItemIndex);
    }

    protected String[] stringArray;
    private int currentIndex = -1;
    private OnSegmentBarChangedListener onSegmentBarChangedListener;

    public SegmentBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    protected abstract void resolveStringArray(Context context);

    public void setValue(Context context, String[] stringArray) {
        this.stringArray = stringArray;
        removeAllViews();
        // -1 means nothing is selected, so the first click on any segment is reported.
        currentIndex = -1;
        resolveStringArray(context);
    }

    public void setDefaultBarItem(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        // Selects without calling the listener.
        select(index);
    }

    public void setOnSegmentBarChangedListener(OnSegmentBarChangedListener listener) {
        this.onSegmentBarChangedListener = listener;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof Integer)) {
            return;
        }
        int index = (Integer) tag;
        // Clicking the segment that is already selected reports nothing.
        if (index == currentIndex) {
            return;
        }
        select(index);
        if (onSegmentBarChangedListener != null) {
            onSegmentBarChangedListener.onBarItemChanged(index);
        }
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // Exactly one child ends up selected; an index with no matching child clears them all.
            getChildAt(i).setSelected(i == index);
        }
        currentIndex = index;
    }
}
