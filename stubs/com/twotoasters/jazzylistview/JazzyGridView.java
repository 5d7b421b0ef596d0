/*
 * Small stand-in for the twotoasters JazzyListView library's JazzyGridView (in the changed form
 * this app used), written for this project. It keeps only the members this code base calls.
 */
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.AlphaAnimation;
import android.widget.GridView;

/**
 * GridView whose cells grow in as they are laid out while the show flag is on. With the
 * no-scroll flag it measures all its rows, so it can sit inside a ScrollView.
 */
public class JazzyGridView extends GridView {

    private boolean showFlag = true;
    private boolean noScroll;

    public JazzyGridView(Context context) {
        super(context);
    }

    public JazzyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JazzyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Whether cells animate in when they are (re)laid out. */
    public void setShowFlag(boolean show) {
        showFlag = show;
    }

    /** Stops and clears the animation of every cell. */
    public void removeAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.clearAnimation();
        }
        clearAnimation();
    }

    /** true: the grid takes the height of all its rows and does not scroll itself. */
    public void setNoscrollFalg(boolean flag) {
        if (noScroll != flag) {
            noScroll = flag;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (noScroll) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (showFlag) {
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
            set.addAnimation(new AlphaAnimation(0f, 1f));
            set.setDuration(300);
            child.startAnimation(set);
        }
    }
}
