/*
 * Makes an ImageView the user can drag around a screen area. That area is the display size minus
 * the title-bar height. The touch listener moves the view with layout() on each move event, stores
 * the accepted top-left corner in leftX/topY, and calls the supplied listener on every release or
 * cancel, whether or not the view was dragged. onLayout puts the view back at that stored corner
 * whenever the parent lays it out again, so a drag survives relayouts. initLocation seeds the
 * corner before the first layout; otherwise it stays at -1.
 */
package cn.com.quarelor.word.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;

@SuppressLint("ClickableViewAccessibility")
public class MoveWidget extends ImageView{ 

	private RectF mRect;
	 
	private float last_x ,last_y;
	private OnClickListener listener;
	private RectF screent;
	private int leftX = -1,topY = -1;
	
	public MoveWidget(Context context, 
			OnClickListener listener) { 
		super(context);
		init();
		// Setting any click listener makes the view clickable. Because onTouch returns false, the
		// view's own touch handling then consumes ACTION_DOWN, which keeps the later move and up
		// events coming to this listener. The real callback is the listener field, not this empty
		// one.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		this.listener = listener;
	} 

	/**
	 * 默认初始位置
	 */
	public void initLocation(float defaultLeftX,float defaultTopY){
		leftX = (int)defaultLeftX;
		topY = (int)defaultTopY;
	}
	
	private void init(){
		DisplayMetrics dm = MyApplication.getDispalyMetrics();
		int screentWidth = dm.widthPixels;
		int screentHeight = dm.heightPixels - DisplayUtil.convertDIP2PX(C.TitleBeight);
		
		screent = new RectF(0, 0, screentWidth,screentHeight);
		mRect = new RectF();
		setOnTouchListener(new OnTouchListener() { 
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) { 
				case android.view.MotionEvent.ACTION_DOWN: 
					last_x = event.getRawX(); 
					last_y = event.getRawY(); 
					break; 
				case android.view.MotionEvent.ACTION_UP: 
				case android.view.MotionEvent.ACTION_CANCEL: 
					listener.onClick(MoveWidget.this);
					break; 
				case android.view.MotionEvent.ACTION_MOVE: 
					float currentx = event.getRawX(); 
					float currenty = event.getRawY(); 
					float dx = currentx - last_x; 
					float dy = currenty - last_y; 

					float left = v.getLeft() + dx; 
					float top =v.getTop() + dy ; 
					float right = v.getRight() + dx; 
					float bottom = v.getBottom() +dy ;  
					mRect.set(left, top, right, bottom);
					// A move that keeps the whole view inside the screen is taken as-is. A move
					// that leaves it is dropped, except for a view exactly as wide as the screen.
					if(screent.contains(mRect)){ 
						leftX = (int)left;
						topY = (int)top;
						layout(leftX,topY,(int)right,(int)bottom);
					}else if(right - left == screent.right) {
						// Full-width widget: only move vertically, clamped to the screen
						left = 0;
						right = screent.right;
						// Example: screen bottom 1800, view height 200, proposed top 1700 clamps
						// to 1600. A negative top clamps to 0.
						if(top < 0){
							top = 0;
						}
						if(top + getHeight() > screent.bottom)
							top = screent.bottom - getHeight();
						leftX = (int)left;
						topY = (int)top;
						layout(leftX, topY, (int)right, getHeight() + (int)top);
					}
					// The reference point is updated even when a move was dropped, so the next
					// delta counts from the finger's current spot and the view does not jump. It
					// is stored truncated to whole pixels.
					last_x = (int) event.getRawX(); 
					last_y = (int) event.getRawY(); 
					break; 
				 
				} 
				return false; 
			} 
		});
	} 
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(changed){
			// Only when the bounds changed is the view laid out again at the stored corner with
			// its current size. Without this, a parent relayout would put it back where the parent
			// placed it.
			layout(leftX, topY, leftX + getWidth(), topY+getHeight());
		}
	}

}
