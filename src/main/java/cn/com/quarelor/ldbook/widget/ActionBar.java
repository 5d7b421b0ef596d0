/*
 * A title bar that inflates R.layout.actionbar and keeps references to its title text, left icon,
 * right-action container and search bar. Clickable children store their Action as the view tag and
 * use this bar as their click listener. onClick reads the tag back and calls performAction, so the
 * bar holds no per-button state. setHomeAction switches to title mode and empties the right
 * container, so right actions must be added after it. setSearchAction shows the search bar in
 * place of the title.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ntrsj.R;

/**
 * 头部条链接
 *
 */
public class ActionBar extends LinearLayout implements OnClickListener {
    
    private LayoutInflater mInflater;
    private LinearLayout mBarView;
    private LinearLayout searchBar;
    private TextView mTitleView;
    private ImageView leftView;
    private LinearLayout rightBar;
    private TextView rightView;
    private TextView rightView2;
    private TextView rightView3;
	
	/**
	 * Callbacks a screen supplies per button; a getDrawable of 0 makes addRightAction fall back to
	 * a text button built from getTitle.
	 */
	public interface Action {
	    /**
	     * Draw image to be used for the action button
	     */
	    public int getDrawable();
	    
	    /**
	     * 说明
	     */
	    public String getTitle();
	    
	    /**
	     * actionbar的title名字
	     */
	    public String getTitleMsg();
	    
	    /**
	     * Handle button click event
	     */
	    public void performAction(View view);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The layout is inflated without a root, which drops its XML layout params, so it is added
		// with explicit MATCH_PARENT params.
		mBarView = (LinearLayout) mInflater.inflate(R.layout.actionbar, null); 
		addView(mBarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
		leftView = (ImageView) mBarView.findViewById(R.id.actionbar_left);
		rightBar = (LinearLayout) mBarView.findViewById(R.id.actionbar_more);
		// The search bar's id comes from a different R class than the other views.
		searchBar = (LinearLayout) mBarView.findViewById(cn.com.quarelor.word.R.id.search_bar);
	}

	public void removeRightActions() {
		rightBar.removeAllViews();
	}
	
	/**
	 * Hides the search bar, shows or hides the left icon depending on whether action is null, and
	 * always clears the right actions.
	 */
	public void setHomeAction(Action action){
		
		searchBar.setVisibility(View.GONE);
		if(action != null){
			leftView.setVisibility(View.VISIBLE);
			leftView.setImageResource(action.getDrawable());
			leftView.setTag(action);
			leftView.setOnClickListener(this);
			
			// The title is replaced only when getTitleMsg is non-empty; otherwise the previous
			// title stays.
			if(!TextUtils.isEmpty(action.getTitleMsg())){
				setTitle(action.getTitleMsg());
			}
			
		}else{
			leftView.setVisibility(View.GONE);
		}
		rightBar.removeAllViews();
	}
	
	public void setTitle(int resid){
		mTitleView.setText(resid);
	}
	
	public void setTitle(String title){
		mTitleView.setText(title);
	}
	
	/**
	 * 点击时执行对应的Action
	 */
	@Override
	public void onClick(View view){
		Object tag = view.getTag();
		// Views whose tag is not an Action are ignored.
		if(tag instanceof Action){
			Action action = (Action) tag;
			action.performAction(view);
		}
	}
	
	/**
	 * 添加右侧操作
	 * @param action
	 */
	public void addRightAction(Action action){
	    LinearLayout.LayoutParams params = null;
	    View v = null;
		// An icon takes precedence over a title: it becomes a square button whose width equals
		// actionbar_height, while a text item wraps its content.
		if (action.getDrawable() != 0) {
			params = new LayoutParams(getResources().getDimensionPixelSize(R.dimen.actionbar_height),
                    LayoutParams.MATCH_PARENT);
			final ImageView imgBtn = new ImageView(getContext());
			imgBtn.setImageResource(action.getDrawable());
			imgBtn.setScaleType(ImageView.ScaleType.CENTER);
			imgBtn.setBackgroundResource(R.drawable.actionbar_btn);
			v = imgBtn;
		} else if (!TextUtils.isEmpty(action.getTitle())) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			TextView textView = (TextView) mInflater.inflate(R.layout.actionbar_item, null);
            textView.setText(action.getTitle());
			v = textView;
		}
		v.setOnClickListener(this);
		v.setTag(action);
		rightBar.addView(v, params);
	}
	
	/**
	 * Uses the left icon as the action's button and its title as the search hint, then returns the
	 * EditText so the caller can watch input. The left icon's visibility is not changed here.
	 */
	public EditText setSearchAction(Action action){
		searchBar.setVisibility(View.VISIBLE);
		setTitle("");
		leftView.setImageResource(action.getDrawable());
		leftView.setTag(action);
		leftView.setOnClickListener(this);
		final EditText editText = (EditText) searchBar.findViewById(R.id.search);
		editText.setHint(action.getTitle());
		ImageView deleteImg = (ImageView) searchBar.findViewById(R.id.search_delete);
		deleteImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The delete icon only clears the text.
				editText.setText("");
			}
		});
		return editText;
	}
}
