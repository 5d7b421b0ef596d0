/*
 * Small stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), written for this project.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose last child (the surface) slides left to uncover the first child (the bottom view
 * with the actions, laid at the right edge).
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown, PullOut
    }

    public enum Status {
        Open, Close, Middle
    }

    /**
     * The library's listener also has onStartOpen, onStartClose, onUpdate and onHandRelease; this
     * stub's listener has only these two.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private ShowMode showMode = ShowMode.PullOut;
    private final int touchSlop;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;
    private float offset;
    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
        this.showMode = mode;
        requestLayout();
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void addSwipeListener(SwipeListener l) {
        listeners.add(l);
    }

    /**
     * The library can take a bottom view for each drag edge (left, right, top or bottom); this
     * stub only swipes the surface left over a single bottom view.
     */
    private View surface() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View bottom() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int range() {
        View b = bottom();
        return b == null ? 0 : b.getWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View b = bottom();
        if (b != null) {
            int w = b.getMeasuredWidth();
            b.layout(getWidth() - getPaddingRight() - w, b.getTop(), getWidth() - getPaddingRight(), b.getBottom());
        }
        apply();
    }

    private void apply() {
        View s = surface();
        if (s != null) {
            s.setTranslationX(offset);
        }
        View b = bottom();
        if (b != null && showMode == ShowMode.PullOut) {
            b.setTranslationX(range() + offset);
        } else if (b != null) {
            b.setTranslationX(0);
        }
    }

    public Status getOpenStatus() {
        if (offset == 0) {
            return Status.Close;
        }
        return -offset >= range() ? Status.Open : Status.Middle;
    }

    /**
     * onOpen fires here at once on every call, even when the row is already open or still sliding,
     * whereas the library reports it when the surface reaches the open position.
     */
    public void open(boolean smooth) {
        setOffset(-range(), smooth);
        for (SwipeListener l : listeners) {
            l.onOpen(this);
        }
    }

    public void open() {
        open(true);
    }

    public void close(boolean smooth) {
        boolean was = offset != 0;
        setOffset(0, smooth);
        if (was) {
            for (SwipeListener l : listeners) {
                l.onClose(this);
            }
        }
    }

    public void close() {
        close(true);
    }

    private void setOffset(float value, boolean smooth) {
        offset = value;
        View s = surface();
        if (s != null && smooth) {
            s.animate().translationX(value).setDuration(150).start();
            View b = bottom();
            if (b != null && showMode == ShowMode.PullOut) {
                b.animate().translationX(range() + value).setDuration(150).start();
            }
        } else {
            apply();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && range() > 0) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startOffset = offset;
                return range() > 0;
            case MotionEvent.ACTION_MOVE:
                float value = startOffset + ev.getX() - downX;
                offset = Math.max(-range(), Math.min(0, value));
                apply();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (-offset > range() / 2f) {
                    open(true);
                } else {
                    close(true);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
