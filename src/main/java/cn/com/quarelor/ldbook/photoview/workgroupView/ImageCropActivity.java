/*
 * Shows an image chosen by the caller in an ImageCutView, crops it to a new file and then either
 * hands that file back or uploads it as a cover. onCreate decodes the path from the "file" extra
 * at a reduced sample size so large photos fit in memory. The save button calls UpdateCover, which
 * writes the crop to a timestamp-named file. In "model" mode the path is returned with result code
 * 1. Otherwise the file is posted with the user id, and on success the returned backUrl is saved
 * to LOGIN_PREFERENCE and broadcast as a WorkCoverEvent before the activity closes.
 */
package cn.com.quarelor.ldbook.photoview.workgroupView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.WorkCoverEvent;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

public class ImageCropActivity extends Activity implements
		View.OnClickListener {

	private ImageCutView mImageCutView = null;
	private AsyncHttpClient client;
	/**
	 * Read from the "model" extra. When true, the cropped path goes back to the caller and nothing
	 * is uploaded.
	 */
	private boolean needFlag ;

	/**
	 * Filled from the default display in onCreate.
	 */
	private DisplayMetrics mMetrics = new DisplayMetrics();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workgroup_crop);
		needFlag=getIntent().getBooleanExtra("model",false);
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		mImageCutView = (ImageCutView) this.findViewById(R.id.icv_imageCutView);
		String imagePath = getIntent().getStringExtra("file");
		// Two-pass decode. The first pass fills only outWidth and outHeight, which
		// computeSampleSize needs together with the pixel cap from getMaxNumOfPixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;// 设置成了true,不占用内存，只获取bitmap宽高
		BitmapFactory.decodeFile(imagePath, options);
		// Must be reset, or the second decodeFile would again return no bitmap and only the
		// bounds.
		options.inJustDecodeBounds = false;
		options.inSampleSize = DisplayUtil.computeSampleSize(options, -1, DisplayUtil.getMaxNumOfPixels(this));
		// BitmapFactory returns null here if the path cannot be decoded.
		Bitmap picBitmap = BitmapFactory.decodeFile(imagePath, options);
		mImageCutView.setImageBitmap(picBitmap);
		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:// 取消
			finish();
			break;
		case R.id.button2:// 保存
			UpdateCover();
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪并上传封面
	 */
	public void UpdateCover() {
		try {
			// The current time in milliseconds names the output file, so each save gets its own
			// file name.
			long ct = System.currentTimeMillis();
			String t = String.valueOf(ct);
			String path = FileUtil.createMyAvatar("" + t);
			// A null path shows the toast below and nothing is cropped.
			if (path != null) {
				// The crop has to be written first, because both the returned path and the upload
				// read this file.
				mImageCutView.cutImageBitmap(path);
				if(needFlag){
					Intent intent=new Intent();
					intent.putExtra("file",path);
					// The caller gets result code 1 with the cropped path under the "file" key.
					setResult(1,intent);
					finish();
				}else {
					// A new client is made on each save, and its timeout is 30000 ms.
					client = new AsyncHttpClient();
					client.setTimeout(30000);
					RequestParams param = new RequestParams();
					param.put("userid", MyApp.getInstance().getAccount().getUserid());
					// The cropped file is sent as the "files" part of the multipart body.
					param.put("files", new File(path));
					// Modal progress dialog. The success callback and both failure callbacks
					// dismiss it.
					final Dialog dialog = new TwDialogBuilder(this).setTitle(R.string.attention)
							.setMessage("上传封面中，请稍后").setRotate().create();
					dialog.show();
					client.post(this, C.NEW_BASE_URL + "trueMoments/moments/updateBackImg", param,
							new JsonHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									try {
										Logger.w("================SUCCESS+++++++++" + response);
										dialog.dismiss();
										// If success is false, the server's message is shown and
										// the activity stays open, so the user can save again.
										if (response.getBoolean("success")) {
											String imageUrl = response.getString("backUrl");
											// 共享参数中保存封面地址
											SharedPreferences loginshare = getSharedPreferences("LOGIN_PREFERENCE",
													MODE_PRIVATE);
											// commit writes synchronously, so the new URL is
											// stored before subscribers get the event.
											loginshare.edit().putString("backUrl", imageUrl).commit();
											// 发送更换封面事件
											EventBus.getDefault().post(new WorkCoverEvent(imageUrl));
											finish();
										} else {
											Toast.makeText(ImageCropActivity.this, response.getString("message"),
													Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Logger.e(e.getMessage());
									}
								}

								@Override
								public void onFailure(int status, Header[] headers, String responseString, Throwable throwable) {
									super.onFailure(status, headers, responseString, throwable);
									if (dialog != null) {
										dialog.dismiss();
									}
									Toast.makeText(ImageCropActivity.this, "上传出错，请稍后再试", Toast.LENGTH_SHORT)
											.show();
								}

								@Override
								public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject errorResponse) {
									super.onFailure(status, headers, throwable, errorResponse);
									if (dialog != null) {
										dialog.dismiss();
									}
									Toast.makeText(ImageCropActivity.this, "上传出错，请稍后再试", Toast.LENGTH_SHORT)
											.show();
								}
							});
				}
			} else {
				Toast.makeText(this, "获取路径出错...", Toast.LENGTH_SHORT).show();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}
}
