/*
 * Lets the user crop the picture named by the "file" extra, then either returns the cropped file
 * or uploads it as the account's avatar. onCreate tints the status bar on Android M and up,
 * decodes the image downsampled to a pixel budget, and shows it in ImageCutView. The second button
 * writes the crop to the avatar path, then returns it when the boolean "model" extra is true.
 * Otherwise it posts the crop to api/savephoto, and on success stores the new icon in preferences,
 * the account and the matching PersonPojo row.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.ImageCutView;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;
import com.githang.statusbar.StatusBarCompat;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 图片裁剪界面
 *
 */

public class ImageCropActivity extends Activity implements View.OnClickListener{
	

	private TextView more_tool_text_title;
	private ImageCutView mImageCutView = null;
	private DisplayMetrics mMetrics = new DisplayMetrics();
	private String title;
	private AsyncHttpClient client;
	/**
	 * Comes from the boolean "model" extra; true returns the file path to the caller instead of
	 * uploading it.
	 */
	private boolean needFlag ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			SharedPreferences preferences=getSharedPreferences("oa_preference",MODE_PRIVATE);
			// A bg_mode of 0 uses the title colour with the flag argument true; other values use a
			// fixed dark colour with the flag false.
			int flag = preferences.getInt("bg_mode", 0);
			if (flag == 0) {
				StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.title_bg), true);
			}else {
				StatusBarCompat.setStatusBarColor(this, Color.parseColor("#001830"), false);
			}

		}
		setContentView(R.layout.crop);
		needFlag = getIntent().getBooleanExtra("model", false);
		
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		
		mImageCutView = (ImageCutView)findViewById(R.id.icv_imageCutView);
		String imagePath = getIntent().getStringExtra("file");
		more_tool_text_title = (TextView) findViewById(cn.com.quarelor.oa.R.id.more_tool_text_title);
		
		if (getIntent().getStringExtra("title") != null) {
			more_tool_text_title.setText(getIntent().getStringExtra("title"));
		}
		
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first decode reads only the dimensions, so inSampleSize can be chosen without
	    // loading the full bitmap; the second decode loads the reduced image.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(imagePath, options);
	    options.inJustDecodeBounds = false;
	    options.inSampleSize = DisplayUtil.computeSampleSize(options, -1,
	            DisplayUtil.getMaxNumOfPixels(this));
	    
	    Bitmap picBitmap = BitmapFactory.decodeFile(imagePath, options);
	    			mImageCutView.setImageBitmap(picBitmap);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			finish();
			break;
		case R.id.button2:
			
			try {
				// The avatar path is named after the user id; a null path shows a toast and
				// nothing is cropped.
				String path = FileUtil.createMyAvatar(MyApp.getInstance().getAccount().getUserid()+"");
				if (path == null) {
					Toast.makeText(this, getResources().getString(R.string.get_path_fail), Toast.LENGTH_SHORT).show();
				}else {
					// The crop is written to the path before either branch uses it.
					mImageCutView.cutImageBitmap(path);
					
					if (needFlag ) {
						Intent intent = new Intent();
						intent.putExtra("file", path);
						// Result code 1 with the "file" extra hands the cropped file back without
						// any upload.
						setResult(1, intent);
						finish();
					}else {
					
						// A new client with a 30-second timeout sends uid, the file and its type.
						client = new AsyncHttpClient();
						client.setTimeout(30*1000);
						RequestParams param = new RequestParams();
						param.put("uid", MyApp.getInstance().getAccount().getUserid());
						param.put("iconfile", new File(path));
						param.put("icontype", FileUtil.getFileType(path));
							// The dialog stays up until one of the response callbacks dismisses
							// it.
							final Dialog  dialog = new TwDialogBuilder(ImageCropActivity.this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.upload_headimg)).setRotate().create();
							dialog.show();
							client.post(this, MyApp.getInstance().getHttpBaseUrl()+"api/savephoto", param,new JsonHttpResponseHandler(){
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									try {
										dialog.dismiss();
										// The server's message is toasted either way. Only a
										// success with an "icon" key stores the icon in
										// preferences, the account and the local row, then sends
										// the broadcast.
										if (response.getBoolean("success")) {
											Toast.makeText(ImageCropActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
											setResult(1);
											
											if (response.has("icon")) {
												String icon = response.getString("icon");
												SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
												loginshare.edit().putString("icon", icon).commit();
												PersonModel account = MyApp.getInstance().getAccount();
												account.setIcon(icon);
												
												// The row must match the account's pid, cid and vid;
												// when none exists, only preferences and the account
												// change.
												PersonPojo pojo = new Select().from(PersonPojo.class).where("pid=? and cid=? and vid=?", account.getUserid(),account.getCid(),account.getVid()).executeSingle();
												if (pojo != null) {
													pojo.setIcon(icon);
													pojo.save();
												}
												
												sendBroadcast(new Intent("zwtx_action_update_icon"));
											}
											
											finish();
										}else {
											Toast.makeText(ImageCropActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Logger.e(e.getMessage());
									}
								}
								@Override
								public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
									super.onFailure(statusCode, headers, responseString, throwable);
									if (dialog != null) {
										dialog.dismiss();
									}
									Toast.makeText(ImageCropActivity.this, getResources().getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
								}
								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
									super.onFailure(statusCode, headers, throwable, errorResponse);
									if (dialog != null) {
										dialog.dismiss();
									}
									Toast.makeText(ImageCropActivity.this, getResources().getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
								}
							});
						
					}
					
				}
			} catch (FileNotFoundException e) {
				// The failure is logged, and the screen stays open.
				e.printStackTrace();
				Logger.e(e.getMessage());
			}
			
			
			
			break;
		}
	}
	
}
