/*
 * A row of total dots with a 5 dp radius, where the dot at currentPosition gets the text_dark
 * color and the others the name color. setTotal changes the width and so requests layout, while
 * setCurrentItem only redraws.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ntrsj.R;

public class CircleIndicator extends View {

	private int radius;
	private int total = 2;
	private int currentPosition;
	private Paint mPaint;
	
	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(ContextCompat.getColor(getContext(), R.color.name));
		radius = DisplayUtil.convertDIP2PX(5);
	}
	
	/**
	 * 总共几个
	 * @param total
	 */
	public void setTotal(int total){
		this.total = total;
		radius = DisplayUtil.convertDIP2PX(5);
		requestLayout();
	}
	
	public void setCurrentItem(int position){
		currentPosition = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot takes 3 radii of width: with total 3 and radius 10 px, the width is 90.
		int viewWidth = total * radius + radius*total*2;
		setMeasuredDimension(viewWidth, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The first center sits at one radius and each next one 3 radii further on, giving centers
		// 10, 40 and 70 for radius 10 and a one-radius gap between dots.
		int start = radius;		
		for (int i = 0; i < total; i++) {
			// A position outside 0..total−1 leaves every dot in the normal color.
			if (i == currentPosition) {
				mPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_dark));
			}else{
				mPaint.setColor(ContextCompat.getColor(getContext(), R.color.name));
			}
			canvas.drawCircle(start, getHeight() / 2, radius, mPaint);
			start += radius+radius*2;
		}
	}
	
	
}
