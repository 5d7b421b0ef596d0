/*
 * A SegmentBar whose resolveStringArray builds one Button per entry of stringArray. The screen
 * width minus 80 pixels is split evenly among the buttons. Each button carries its index as its
 * tag and uses this bar as its click listener. The first and last buttons get left and right end
 * backgrounds, and the ones between get a center background.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.com.quarelor.oa.R;

public class ContactsTabBar extends SegmentBar implements View.OnClickListener {

	public ContactsTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ContactsTabBar(Context context) {
		super(context);
	}

	@Override
	protected void resolveStringArray(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Integer division drops the remainder: on a 720-pixel screen with 3 entries, each button
		// is (720−80)/3 = 213 pixels wide.
		int w = (wm.getDefaultDisplay().getWidth()-80);
		int length = stringArray.length;
		for (int i = 0; i < length; i++) {
			Button button = new Button(context);
			button.setText(stringArray[i]);
			button.setTextSize(16);
			button.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w/length, LinearLayout.LayoutParams.MATCH_PARENT);
			button.setLayoutParams(params);
			// The Integer index tag identifies which segment was clicked.
			button.setTag(Integer.valueOf(i));
			button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
			
			button.setOnClickListener(this);
			// The first-button check comes first, so a single entry gets tab_left rather than
			// tab_right.
			if(i == 0){
				button.setBackgroundResource(cn.com.quarelor.ntrsj.R.drawable.tab_left);
			}else if(i == length-1){
				button.setBackgroundResource(cn.com.quarelor.ntrsj.R.drawable.tab_right);
			}else{
				button.setBackgroundResource(cn.com.quarelor.ntrsj.R.drawable.tab_center);
			}
			addView(button);
		}
	}
}
