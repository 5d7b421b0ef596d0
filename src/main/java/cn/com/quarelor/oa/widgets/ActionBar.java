/*
 * A custom title bar that inflates its own layout and shows a left home icon, a title, a row of
 * right-side buttons and an optional search field. Each clickable view stores its Action as a tag,
 * and one shared onClick reads that tag and calls performAction. Background colours follow the
 * "bg_mode" integer in the "oa_preference" preferences: 0 selects the normal style and any other
 * value selects the dark one.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;

public class ActionBar extends LinearLayout implements View.OnClickListener{

	private LinearLayout mBarView;
	
	private LinearLayout rightBar;
	
	private ImageView leftView;
	private TextView mTitleView;
	
	private TextView rightView;
	private TextView rightView2;
	private TextView rightView3;
	
	private LayoutInflater mInflater;
	private LinearLayout searchBar;
	
	public ImageView getLeftView() {
		return leftView;
	}


	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		// The layout is inflated with no parent and then added with MATCH_PARENT, so it fills this
		// bar.
		mBarView = (LinearLayout) mInflater.inflate(R.layout.oa_actionbar, null);
		addView(mBarView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// This must come after addView, because it looks up child ids inside this view's tree;
		// called earlier, findViewById would return null.
		changeActionbarBg(context);

		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
		leftView = (ImageView) mBarView.findViewById(R.id.actionbar_left);
		
		rightBar = (LinearLayout) mBarView.findViewById(R.id.actionbar_more);
		searchBar = (LinearLayout) mBarView.findViewById(R.id.search_bar);
		
	}
	
	public void removeRightActions() {
		rightBar.removeAllViews();
	}
	
	public void hideActionBar() {
		setVisibility(View.GONE);
	}
	
	/**
	 * This makes the bar visible, hides the search field and clears the right-hand buttons, so it
	 * must be called before addRightAction or those buttons are removed.
	 */
	public void setHomeAction(Action action) {

		setVisibility(View.VISIBLE);
		searchBar.setVisibility(View.GONE);
		
		leftView.setImageResource(action.getDrawable());
		leftView.setTag(action);
		leftView.setOnClickListener(this);
		
		// The title changes only when getTitleMsg is non-empty; otherwise the previous title
		// stays.
		if(!TextUtils.isEmpty(action.getTitleMsg())){
			setTitle(action.getTitleMsg());
		}
		
		rightBar.removeAllViews();
	}
	
	public void setTitle(int resid){
		mTitleView.setText(resid);
	}
	
	public void setTitle(String title){
		mTitleView.setText(title);
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Views that have no Action tag are ignored.
		if (tag instanceof Action) {
			Action action = (Action) tag;
			action.performAction(v);
		}
	}
	
	/**
	 * A non-zero drawable takes precedence and gives a square image button as wide as the bar's
	 * height; otherwise a text button sized to its content is used. Callers must supply one of the
	 * two.
	 */
	public View addRightAction(Action action){
		View view = null;
		LayoutParams layout = null;
		if(action.getDrawable() != 0){//增加图片
			layout =  new LayoutParams(getResources().getDimensionPixelSize(R.dimen.oa_actionbar_height),LayoutParams.MATCH_PARENT);
			ImageView img = new ImageView(getContext());
			img.setImageResource(action.getDrawable());
			img.setScaleType(ImageView.ScaleType.CENTER);
			view = img;
		}else if(!TextUtils.isEmpty(action.getTitle())){//增加文字
			layout = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
			TextView text = (TextView) mInflater.inflate(R.layout.oa_actionbar_item,null);
			text.setText(action.getTitle());
			view = text;
		}
		changeBtnBg(view);
		view.setOnClickListener(this);
		view.setTag(action);
		rightBar.addView(view, layout);
		return view;
	}
	
	/**
	 * This shows the search field with the action's title as its hint and wires the delete icon to
	 * clear the text; the right-hand buttons are left unchanged.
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
		deleteImg.setVisibility(View.VISIBLE);
		deleteImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		return editText;
	}
	
	/**
	 * getDrawable returns 0 when there is no icon; getTitle is used for right-hand buttons and the
	 * search hint, and getTitleMsg for the title in setHomeAction.
	 */
	public static interface Action {
		
		int getDrawable();
		String getTitle();
		String getTitleMsg();
		void performAction(View view);
		
	}
	
	public void changeActionbarBg(@NonNull Context context){
		View viewActionbar = findViewById(R.id.ll_actionbar_root);
		View viewBtnBack = findViewById(R.id.actionbar_left);
		SharedPreferences preferences = context.getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
		// An unset preference reads as 0, which gives the normal style.
		int mode = preferences.getInt("bg_mode",0);
		if(mode == 0){
			viewActionbar.setBackgroundResource(R.color.title_bg);
			viewBtnBack.setBackgroundResource(R.drawable.oa_actionbar_btn);
		}else{
			viewActionbar.setBackgroundResource(R.color.bg_actionbar_dark);
			viewBtnBack.setBackgroundResource(R.drawable.oa_actionbar_btn_dark);
		}
	}

	public void changeBtnBg(View view){
		Context context = view.getContext();
		// The preference is read again on every call, so new buttons follow the current mode.
		SharedPreferences preferences = context.getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
		int mode = preferences.getInt("bg_mode",0);
		if(mode == 0){
			view.setBackgroundResource(R.drawable.oa_actionbar_btn);
		}else{
			view.setBackgroundResource(R.drawable.oa_actionbar_btn_dark);
		}
	}
	
}
