/*
 * The gesture logic is spread over several methods. onInterceptTouchEvent takes the gesture away
 * from the children once the finger moves past the touch slop, or at once while a snap animation
 * is running. onTouchEvent then drags scrollX, clamped to the first and last page. On release it
 * picks a page from the fling speed or the nearest page, and snapToScreen animates there with the
 * Scroller, which computeScroll advances frame by frame.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pages (one child per page, each the full width) switched by swiping; the listener
 * hears the page shown.
 */
public class ScrollLayout extends ViewGroup {

    public interface PageListener {
        void page(int page);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocity;
    private PageListener pageListener;
    /**
     * Index of the page last snapped to. It changes only in snapToScreen.
     */
    private int curScreen;
    private float lastX;
    private float downX;
    private boolean dragging;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    public int getCurScreen() {
        return curScreen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every page is forced to exactly this view's width, which makes page n start at
            // scrollX n × width.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
        // Keeps the current page aligned after a width change. For example, page 2 at width 1080
        // gives scrollX 2160.
        scrollTo(curScreen * width, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
                left += child.getMeasuredWidth();
            }
        }
    }

    public void snapToScreen(int screen) {
        // Clamps to the valid pages. With no children, min gives -1 and max then gives 0.
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        int dx = screen * getWidth() - getScrollX();
        // The duration is twice the distance in pixels plus one, capped at 400 ms. For example, dx
        // 1080 gives 400 ms and dx 50 gives 101 ms; the +1 keeps it above zero when dx is 0.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(400, Math.abs(dx) * 2 + 1));
        if (screen != curScreen) {
            curScreen = screen;
            if (pageListener != null) {
                pageListener.page(curScreen);
            }
        }
        // The redraw triggers computeScroll, which starts the animation frames.
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Requests the next frame until the Scroller reports that it has finished.
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                // A touch that lands during a snap animation is intercepted straight away, so the
                // finger catches the moving page.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = ev.getX();
                // Returning true on down keeps the rest of the gesture coming here, even on empty
                // areas.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive dx, which moves toward later pages.
                int dx = (int) (lastX - ev.getX());
                lastX = ev.getX();
                // For example, 3 pages at width 1080 give a maximum of 2160.
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                int target = Math.max(0, Math.min(max, getScrollX() + dx));
                scrollTo(target, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 1000 means the velocity is in pixels per second. Flings faster than 600 move
                // exactly one page: rightward goes back, leftward goes forward.
                velocity.computeCurrentVelocity(1000);
                float vx = velocity.getXVelocity();
                if (vx > 600 && curScreen > 0) {
                    snapToScreen(curScreen - 1);
                } else if (vx < -600 && curScreen < getChildCount() - 1) {
                    snapToScreen(curScreen + 1);
                } else {
                    // Otherwise it snaps to the nearest page. For example, scrollX 1700 at width
                    // 1080 gives (1700 + 540) / 1080 = 2. Math.max avoids dividing by zero before
                    // layout.
                    snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
                }
                // The tracker is released at the end of each gesture and obtained again on the
                // next one.
                velocity.recycle();
                velocity = null;
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
