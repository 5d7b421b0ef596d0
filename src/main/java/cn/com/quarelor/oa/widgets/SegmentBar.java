/*
 * Builds a row of tappable text labels from a string array and highlights the label at the
 * selected index. setLabelTextArray rebuilds every child and selects the first label. A tap first
 * goes through setSelectedIndex, which repaints every label, and only then reports the index to
 * the listener. Calling setSelectedIndex directly repaints the labels without notifying the
 * listener.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ntrsj.R;

/**
 * A horizontal bar of equal-width labels. Tapping a label selects it and reports its index to
 * the OnItemClickListener.
 */
public class SegmentBar extends LinearLayout {

    public interface OnItemClickListener {
        void onClick(int index);
    }

    private OnItemClickListener onItemClickListener;
    /**
     * -1 until labels exist. It can hold an index that has no label, because setSelectedIndex
     * stores whatever value it is given.
     */
    private int selectedIndex = -1;

    public SegmentBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLabelTextArray(String[] labels) {
        removeAllViews();
        // Null labels leave the bar empty with selectedIndex at -1.
        selectedIndex = -1;
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.length; i++) {
            TextView label = new TextView(getContext());
            label.setText(labels[i]);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(15);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            label.setPadding(pad, pad, pad, pad);
            // Zero width with weight 1 gives each label an equal share; e.g. three labels in a 900
            // px bar get 300 px each.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            label.setLayoutParams(params);
            final int index = i;
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(index);
                    }
                }
            });
            addView(label);
        }
        // An empty array also reaches this line, so selectedIndex becomes 0 even though there are
        // no labels.
        setSelectedIndex(0);
    }

    public void setSelectedIndex(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast relies on every child being a TextView, which holds as long as children are
            // added only by setLabelTextArray.
            TextView label = (TextView) getChildAt(i);
            boolean selected = i == index;
            label.setSelected(selected);
            label.setTextColor(selected ? Color.WHITE : getResources().getColor(R.color.blue_color));
            label.setBackgroundColor(selected ? getResources().getColor(R.color.blue_color) : Color.TRANSPARENT);
        }
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
