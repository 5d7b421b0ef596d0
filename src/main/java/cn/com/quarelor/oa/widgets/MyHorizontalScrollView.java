/*
 * Turns a horizontal swipe into a one-step page change. onInterceptTouchEvent records the x of
 * each touch-down. The touch listener compares that x with the x at finger-up or cancel, reports
 * the direction to a DialogInterface.OnClickListener with a null dialog, and scrolls fully to the
 * matching end. With no listener set, or no horizontal movement, the event falls through to normal
 * scrolling.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
	private float x;

	private int left;

	private DialogInterface.OnClickListener onClickListener;

	public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
					if(onClickListener != null) {
						// A finger moving right reports 0 and scrolls back to the start. A finger
						// moving left reports 1 and scrolls to the end. Returning true stops the
						// default fling handling.
						if (event.getX() - x > 0) {
							onClickListener.onClick(null, 0);
							smoothScrollTo(-MyHorizontalScrollView.this.getWidth(), 0);
							return true;
						} else if (event.getX() - x < 0) {
							onClickListener.onClick(null, 1);
							smoothScrollTo(MyHorizontalScrollView.this.getWidth(), 0);
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The start x is captured during interception, so it is recorded even when a child
			// goes on to handle the touch.
			x = ev.getX();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
