/*
 * Shows a red packet popup. onCreate removes the title bar, sets the layout, binds the annotated
 * views and attaches the click handler; after that the close image dismisses the dialog and the
 * open image shows a toast. The Context given to the constructor is kept for that toast.
 */
package cn.com.quarelor.ldbook.zwhb.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ntrsj.R;

public class RedBagDialog extends Dialog implements View.OnClickListener{
	
		
		private Context ctx;
		
		//关闭红包
		@Bind(R.id.closeImg)
	    ImageView closeImg;
		//头像
		@Bind(R.id.txImg)
	    ImageView txImg;
		//发红包人姓名
		@Bind(R.id.nameText)
	    TextView nameText;
	    //红包祝福语
		@Bind(R.id.msgText)
	    TextView msgText;
	    @Bind(R.id.msgText2)
	    TextView msgText2;
	    //开启红包
	    @Bind(R.id.openRgImg)
	    ImageView openRgImg;   
		

		public RedBagDialog(Context context) {
			// Without a theme argument the ImageloadingDialogStyle style is applied.
			super(context, R.style.ImageloadingDialogStyle);
			this.ctx = context;
		}

		public RedBagDialog(Context context, int theme) {
			super(context, theme);
			this.ctx = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The window feature has to be requested before setContentView adds content, which is
			// why this call comes first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.redbag_dialog);
			
			// Binding must follow setContentView because the views are looked up in the dialog's
			// content; bindView then relies on these fields being non-null.
			ButterKnife.bind(this);
			
			bindView();
			
			
		}
		
		private void bindView(){
			
			openRgImg.setImageResource(R.drawable.redbg_chb);
			
			
			closeImg.setOnClickListener(this);
			openRgImg.setOnClickListener(this);
			
		}
		
		
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.closeImg:				
				dismiss();
				break;
				
			case R.id.openRgImg:		
				//红包领取功能
				ToastUtil.showMessage(ctx, MyApp.getContext().getResources().getString(R.string.open_rb));
				break;
				
			}
		}

}
