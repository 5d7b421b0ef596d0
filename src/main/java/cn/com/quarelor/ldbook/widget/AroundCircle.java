/*
 * Draws a ring with a quarter arc in a second color over it, both centered. The radius is half the
 * smaller side minus a 10-pixel pad, and the stroke is 20 pixels wide. Colors come from
 * AroundCircleStyle only in the constructor that takes attributes.
 */
package cn.com.quarelor.ldbook.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.spbook.R;

public class AroundCircle extends View {

	private int cColor;
	private int aColor;
	private int myWidth;
	private int myHeight;
	private int pad = 10;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public AroundCircle(Context context) {
		super(context);
	}
	
	
	public AroundCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	@SuppressLint("Recycle")
	private void init(AttributeSet attrs){
		TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.AroundCircleStyle);
		// Index 1 is the ring color and index 0 the arc color; 999 is used when an attribute is
		// absent.
		cColor = t.getColor(1, 999);
		aColor = t.getColor(0, 999);
		t.recycle();
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// onDraw uses these cached measured sizes.
		myWidth = getMeasuredWidth();
		myHeight = getMeasuredHeight();
	}
	
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);
		//圆环
		paint.setColor(cColor);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(20);
		paint.setStyle(Paint.Style.STROKE);
		// For a 200×300 view, the center is (100,150) and the radius is 200/2−10 = 90.
		canvas.drawCircle(myWidth/2, myHeight/2, (myWidth < myHeight ? myWidth : myHeight)/2-pad, paint);
		//扇形
		paint.setColor(aColor);
		RectF oval = new RectF();
		int r = (myWidth < myHeight ? myWidth : myHeight)/2-pad;
		oval.left = myWidth/2-r;
		oval.top = myHeight/2-r;
		oval.right = myWidth/2+r;
		oval.bottom = myHeight/2+r;
		// The sweep starts at 270°, which is the top since angles run clockwise from 3 o'clock,
		// and covers 90° to the right side; useCenter false draws only the stroked arc.
		canvas.drawArc(oval, 270, 90, false, paint);
	}
	
}
