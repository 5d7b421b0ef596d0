/*
 * Share screen for the client download images. Tapping the Android or iOS image opens a
 * full-screen popup whose "open in other app" choice decodes that drawable, writes it once as a
 * PNG under FileUtil's base path, and sends the file through the system share chooser. The
 * resource id picked in onClick flows unchanged through StartpopupWindow, getBitmap and saveBitmap
 * and names the saved file. The title bar shows a back icon on the left and no right item.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ntrsj.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class XwDownloadActivity extends BaseActivity implements ConfigureTitleBar ,View.OnClickListener{
	@Bind(R.id.android_down)
	ImageView androidDown;
	@Bind(R.id.ios_down)
	ImageView iosDown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xwdownload_layout);
		ButterKnife.bind(this);
		initViews();
	}

	private void initViews() {
		androidDown.setOnClickListener(this);
		iosDown.setOnClickListener(this);
	}

	private PopupWindow popupWindow;			//弹窗
	private View popupWindowView;				//弹窗视图
	/**
	 * Each call inflates a new view and popup, replacing both fields; only button2 and button3 are
	 * made visible.
	 */
	public void StartpopupWindow(int id) {		//显示弹窗
		LayoutInflater inflater = LayoutInflater.from(this);
		popupWindowView = inflater.inflate(R.layout.pick_window, null);
		// The true argument makes the popup focusable, and MATCH_PARENT in both directions makes
		// it cover the window.
		popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        /*BitmapDrawable对象和setBackgroundDrawable是用于点击popup窗口之外的区域窗口会消失，
         * 如果不调用setBackgroundDrawable方法则点击popup窗口之外区域无法使窗口消失*/ 
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出框的动画
		popupWindow.setAnimationStyle(R.style.popupAnimation);

		Button button2=(Button) popupWindowView.findViewById(R.id.button2);		//获取view中button控件
		button2.setVisibility(View.VISIBLE);									//设置显示
		button2.setText("在其他应用中打开");									//设置名字
		
		Button button3=(Button) popupWindowView.findViewById(R.id.button3);
		button3.setVisibility(View.VISIBLE);
		button3.setText("取消");
		
		Button button1=(Button) popupWindowView.findViewById(R.id.button1);
		button1.setVisibility(View.GONE);		//不显示
		
		Button button4=(Button) popupWindowView.findViewById(R.id.button4);
		button4.setVisibility(View.GONE);
		
		Button button5=(Button) popupWindowView.findViewById(R.id.button5);
		button5.setVisibility(View.GONE);


		
		button3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();	
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			@Override	
			public void onClick(View v) {
				// The popup closes first, then the drawable id captured from onClick is decoded,
				// saved and shared.
				popupWindow.dismiss();
				getBitmap(id);
			}
		});
		popupWindow.showAtLocation(getWindow().getDecorView(),Gravity.CENTER, 0, 0);		//显示popupWindow
	}
	@Override
	public BarItem getLeft() {//左上角关闭按钮
		BarItem barItem = new BarItem();
		barItem.drawable = R.drawable.back;
		return barItem;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.android_down:
			StartpopupWindow(R.drawable.yidon_android);	//调用函数	
			break;
		case R.id.ios_down:
			StartpopupWindow(R.drawable.yidong_ios);
			break;
		default:
			break;
		}
	}

	@Override
	public String getBarTitle() {
		return "客户端分享";
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
	}

	public void SharePhoto(String imgurl,Activity activity){			//分享图片
			Intent shareintent= new Intent(android.content.Intent.ACTION_SEND);
			Uri uri1 = Uri.fromFile(new File(imgurl));
			shareintent.putExtra(Intent.EXTRA_STREAM, uri1);
			shareintent.setType("image/*");	
			startActivity(Intent.createChooser(shareintent, activity.getTitle()));
	}	
	/**
	 * The file name is the raw resource id plus .png, e.g. id 2131230800 becomes 2131230800.png,
	 * so each image maps to one stable file. Decoding still happens when that file already exists.
	 */
	public void getBitmap(int id){
		Resources res = getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res,id);
		saveBitmap(bmp, String.valueOf(id)+".png");
	}	
	/**
	 * An existing file is shared as is and never rewritten; otherwise the bitmap is written as
	 * PNG, where the quality value 90 is ignored, and then shared. Write failures are only
	 * printed, and nothing is shared.
	 */
	public void saveBitmap(Bitmap bm,String name){
		File file =new File(FileUtil.getBasePath(), name);
		if(file.exists()){
			SharePhoto(FileUtil.getBasePath()+"/"+name,this);
		}else{
			try {
				FileOutputStream out = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
				SharePhoto(FileUtil.getBasePath()+"/"+name,this);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
