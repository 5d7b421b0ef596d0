/*
 * Small stand-in for the twotoasters JazzyListView library, written for this project.
 * It keeps only the members this code base calls.
 */
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;

/**
 * ListView that fades rows in as they are laid out; the effect number only switches the
 * animation on (any value but 0) or off.
 */
public class JazzyListView extends ListView {

    private int transitionEffect;
    private boolean simulateGridWithList;

    public JazzyListView(Context context) {
        super(context);
    }

    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JazzyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTransitionEffect(int effect) {
        transitionEffect = effect;
    }

    public void setSimulateGridWithList(boolean simulate) {
        simulateGridWithList = simulate;
    }

    public boolean isSimulateGridWithList() {
        return simulateGridWithList;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (transitionEffect != 0) {
            Animation a = new AlphaAnimation(0f, 1f);
            a.setDuration(300);
            child.startAnimation(a);
        }
    }
}
