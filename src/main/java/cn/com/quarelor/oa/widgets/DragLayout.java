/*
 * Slides the main content view horizontally with a ViewDragHelper to uncover the menu view beneath
 * it. The view's left edge is clamped between 0 and range, which is 60% of the width. Drags,
 * flings and open/close calls all move the view through the helper, whose position callback stores
 * mainLeft and lets dispatchDrag derive the status and notify the listener. onLayout reuses
 * mainLeft, so a relayout keeps the current offset.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side drawer: the first child is the menu, the second the main content. Dragging the content to
 * the right (or open()) uncovers the menu; the content then covers the rest of the width.
 */
public class DragLayout extends FrameLayout {

    public enum Status {
        Drag, Open, Close
    }

    /**
     * onDrag receives every position change as a fraction of range; onOpen and onClose fire only
     * when the status changes to Open or Close.
     */
    public interface DragListener {
        void onOpen();

        void onDrag(float percent);

        void onClose();
    }

    private final ViewDragHelper dragHelper;
    private DragListener dragListener;
    private View menuView;
    private View mainView;
    /**
     * Stays 0 until the first size change, so until then clamping keeps the main view at 0.
     */
    private int range;
    private int mainLeft;
    private Status status = Status.Close;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the main view can be grabbed, so touches on the menu never start a drag.
                return child == mainView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(0, Math.min(range, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mainLeft = left;
                dispatchDrag();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A rightward fling opens and any leftward fling closes. A release without
                // velocity opens only past half the range: with range 600, letting go at 301 opens
                // and at 300 closes.
                if (xvel > 0 || (xvel == 0 && mainLeft > range / 2)) {
                    open();
                } else {
                    close();
                }
            }
        });
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    /**
     * Replaces the main content view (the second child).
     */
    public void setView(View view) {
        if (mainView != null) {
            removeView(mainView);
        }
        addView(view);
        mainView = view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Relies on inflation order: the first child becomes the menu and the second the main
        // view.
        menuView = getChildAt(0);
        mainView = getChildAt(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 1000 px wide layout gives range 600, which is both the menu width and the farthest the
        // main view can travel.
        range = (int) (w * 0.6f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (menuView != null) {
            menuView.layout(0, 0, range, bottom - top);
        }
        if (mainView != null) {
            // The main view keeps the full width and is only shifted by mainLeft, so a layout pass
            // during or after a drag does not snap it back to 0.
            mainView.layout(mainLeft, 0, mainLeft + right - left, bottom - top);
        }
    }

    private void dispatchDrag() {
        // At mainLeft 150 of range 600 the listener gets 0.25. The status is updated even without
        // a listener, so getStatus stays accurate.
        float percent = range == 0 ? 0 : mainLeft / (float) range;
        Status last = status;
        status = mainLeft == 0 ? Status.Close : (mainLeft == range ? Status.Open : Status.Drag);
        if (dragListener == null) {
            return;
        }
        dragListener.onDrag(percent);
        if (last != status) {
            if (status == Status.Open) {
                dragListener.onOpen();
            } else if (status == Status.Close) {
                dragListener.onClose();
            }
        }
    }

    public Status getStatus() {
        return status;
    }

    public void open() {
        // smoothSlideViewTo starts a settle only when the view is not already at the target;
        // computeScroll then advances it frame by frame.
        if (mainView != null && dragHelper.smoothSlideViewTo(mainView, range, 0)) {
            postInvalidateOnAnimation();
        }
    }

    public void close() {
        if (mainView != null && dragHelper.smoothSlideViewTo(mainView, 0, 0)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            dragHelper.processTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
        return true;
    }
}
