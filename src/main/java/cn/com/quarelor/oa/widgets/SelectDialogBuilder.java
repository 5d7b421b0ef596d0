/*
 * Builds a dialog from oa_edit_dialog whose rows are added through addET. Each row shows a title
 * and a value text; when choices are supplied, tapping the value opens a TwDialogBuilder list, and
 * the picked choice is written back into the value. button2 hides the soft keyboard for every
 * EditText in ets and dismisses the dialog. setOKListener sets the dialog title and wraps the
 * caller's listener so the keyboard is hidden before it runs.
 */
package cn.com.quarelor.oa.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;

import java.util.ArrayList;
import java.util.List;

public class SelectDialogBuilder {
	
	private final Dialog mD;
	private View parentPanel;
	private LinearLayout rootView;
	private Context mContext;
	private List<EditText> ets;
	private LayoutInflater inflater;

	public SelectDialogBuilder(Context context
			) {
		mContext = context;
		mD = new Dialog(context, R.style.oa_IgDialog);
		mD.setContentView(R.layout.oa_edit_dialog);
		parentPanel = mD.findViewById(R.id.parentPanel);
		rootView = (LinearLayout) mD.findViewById(R.id.root);
		ets = new ArrayList<EditText>();
		
		inflater = LayoutInflater.from(context);
		parentPanel.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoft();
				mD.dismiss();
			}
		});
		
	}
	
	/**
	 * The keyboard is hidden using the window token of the given field.
	 */
	private void hidesoftinput(EditText et){
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
	
	public void hideSoft(){
		for(EditText et : ets){
			hidesoftinput(et);
		}
	}
	
	public void dismiss(){
		mD.dismiss();
	}
	public void show(){
		mD.show();
	}
	
	/**
	 * Returns the value TextView so the caller can read the chosen text later. twTitile becomes
	 * the picker's title. When typeComments is null or empty, no click listener is set and the
	 * value's visibility is left as the layout defines it.
	 */
	public TextView addET(String title, String initialText, final String twTitile, final String[] typeComments){
		View view = inflater.inflate(R.layout.oa_select_item, null);
		TextView textView = (TextView) view.findViewById(R.id.title);
		textView.setText(title);
		rootView.addView(view);
		final TextView cView = (TextView) view.findViewById(R.id.comment);
		
		cView.setText(initialText);
		if(typeComments != null && typeComments.length > 0)
		{
			cView.setVisibility(View.VISIBLE);
			cView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new TwDialogBuilder(mContext).setTitle(twTitile)
					  .setItems(typeComments, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											cView.setText(typeComments[which]);
										}
									}).create().show();
				}
			});
		}
		
		return cView;
	}
	
	
	/**
	 * The OK button does not dismiss the dialog itself; the wrapped listener runs after the
	 * keyboard is hidden and must call dismiss if the dialog should close.
	 */
	public void setOKListener(String dialogTitle, final View.OnClickListener listener){
		TextView tv = (TextView) parentPanel.findViewById(R.id.alertTitle);
		tv.setText(dialogTitle);
		View button = parentPanel.findViewById(R.id.button1);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoft();
				listener.onClick(v);
			}
		});
	}
}
