/*
 * Collects a change request made of free text and up to nine photos, and posts it to a server as a
 * multipart form. Photos arrive from the camera (request 3023), a multi-image picker (3040) or an
 * image viewer (2999). Each result rewrites imgPaths and calls initDatas to redraw the nine
 * thumbnail slots. On submit, a worker thread compresses every path into imgPathsUpload and then
 * signals uploadHandler, which builds and posts the request. The non-cancelable progress dialog is
 * shown before that thread starts and is dismissed on each outcome of the upload.
 */
package cn.com.quarelor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.Multi9ImageSelectorActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Md5;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.widget.WorkGroupPhotoDialog2;
import cn.com.quarelor.ldbook.workgroup.WorkGroupViewPagerActivity;
import cn.com.quarelor.ldbook.workgroup.utils.MyTool;
import cn.com.quarelor.ntrsj.R;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

public class EditInfoFragment  extends Fragment {
	/**
	 * Key used both to send the current paths to the viewer and to read the returned path list
	 * from the picker and the viewer.
	 */
	public static final String EXTRA_RESULT = "select_result";
	/**
	 * Slot n is tagged with n in initDatas, and lookImgListener turns that tag back into a list
	 * index.
	 */
	private ImageView img1, img2, img3, img4, img5, img6, img7, img8, img9;
	/**
	 * Holds only the list read from the last picker or viewer result; its contents are copied into
	 * imgPaths straight away.
	 */
	private ArrayList<String> mSelectPaths;//选择返回的图片路径
	/**
	 * Set by doTakePhoto before the camera starts and read back when request 3023 returns.
	 */
	private String tempImgPath; //摄像头选择的图片路径
	/**
	 * Drives the thumbnails, the viewer and the upload, and its order is the slot order.
	 */
	private ArrayList<String> imgPaths=new ArrayList<String>();//选择返回的图片路径
	/**
	 * Rebuilt on every submit, with one entry for each imgPaths entry at the same index.
	 */
	private ArrayList<String> imgPathsUpload=new ArrayList<String>();//压缩后待上传的图片路径
	private AsyncHttpClient client = new AsyncHttpClient();
	private Dialog loginProgressdialog;// 进度条
	Button btn_submit;
	EditText editText;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
						@Nullable ViewGroup container,
						@Nullable Bundle savedInstanceState) {
		// Inflated with no parent, so layout params from a container are not applied to the root
		// view.
		View rootView = inflater.inflate(R.layout.view_edit_dialog, null, false);
		initView(rootView);

		return rootView;
	}

	public void initView(View rootView) {
		// The dialog cannot be cancelled by the user, so every success, failure and exception
		// branch of the upload calls dismiss.
		loginProgressdialog = new TwDialogBuilder(getActivity())
				.setTitle("提示").setMessage("数据上传中...").setCancelable(false)
				.setRotate().create();

		TextView tv = (TextView) rootView.findViewById(R.id.tv);


		// This id comes from a different R class than the other views.
		Button left_btn = (Button) rootView.findViewById(cn.com.quarelor.word.R.id.btn_left);
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();

			}
		});

		tv.setVisibility(View.VISIBLE);
		tv.setText("申请修改");
		img1 = (ImageView) rootView.findViewById(R.id.img1);
		img2 = (ImageView) rootView.findViewById(R.id.img2);
		img3 = (ImageView) rootView.findViewById(R.id.img3);
		img4 = (ImageView) rootView.findViewById(R.id.img4);
		img5 = (ImageView) rootView.findViewById(R.id.img5);
		img6 = (ImageView) rootView.findViewById(R.id.img6);
		img7 = (ImageView) rootView.findViewById(R.id.img7);
		img8 = (ImageView) rootView.findViewById(R.id.img8);
		img9 = (ImageView) rootView.findViewById(R.id.img9);
		editText=(EditText) rootView.findViewById(R.id.editText);
		btn_submit=(Button) rootView.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String trimmedContent=editText.getText().toString().trim();
				// Blocks submission only when the trimmed text is empty and there are no images.
				// For example, "  " with no images shows the toast, but "  " with one image
				// passes. The handler later sends the untrimmed text.
				if(trimmedContent.length()<1&&imgPaths.size()<1)
				{
					ToastUtil.showMessage(getActivity(), "发送内容不能为空");
				}
				else
				{
					 //调用网络提交数据
					loginProgressdialog.show();
					  // Compression runs off the main thread, and the result is handed back
					  // through uploadHandler messages.
					  new Thread()
				        {
				            public void run() {
				            	super.run();
				            	try
				            	{
				            		// Runs before the compression loop. The success callback
				            		// clears the cache again once the upload has finished.
				            		MyTool.deleteCacheFile();
									imgPathsUpload.clear();
						            // Appending in order keeps each compressed path at the same
						            // index as its source in imgPaths.
						            for(int i=0;i<imgPaths.size();i++)
						            {
						            	imgPathsUpload.add(MyTool.compressImageUpload(imgPaths.get(i)));
						            }
									// Message 0 tells the handler that every image compressed and
									// the request can be built.
									uploadHandler.sendEmptyMessage(0);
				            	}
				            	catch (Exception e) 
				            	{
				            		// Message 1 makes the handler show the retry toast.
				            		uploadHandler.sendEmptyMessage(1);
				            		loginProgressdialog.dismiss();
				            		ToastUtil.showMessage(getActivity(), "提交失败");
								}

				            };
				        }.start();
				}
				
			}
		});
		
		// Must run after all nine ImageViews have been looked up, because it dereferences every
		// one of them.
		initDatas();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


	}

	/**
	 * Hides slots 2–9, gives every slot the viewer listener, then shows one slot per path plus an
	 * add slot right after the last one. For example, with 3 paths, slots 1–3 show bitmaps and
	 * slot 4 shows the add icon with addImgListener. With 9 paths no add slot remains. Slot 1 is
	 * never hidden. Resetting every listener first means a slot that was the add slot earlier
	 * reverts to opening the viewer.
	 */
	private void initDatas() {
		img2.setVisibility(View.GONE);
		img3.setVisibility(View.GONE);
		img4.setVisibility(View.GONE);
		img5.setVisibility(View.GONE);
		img6.setVisibility(View.GONE);
		img7.setVisibility(View.GONE);
		img8.setVisibility(View.GONE);
		img9.setVisibility(View.GONE);
		img1.setTag(1);
		img2.setTag(2);
		img3.setTag(3);
		img4.setTag(4);
		img5.setTag(5);
		img6.setTag(6);
		img7.setTag(7);
		img8.setTag(8);
		img9.setTag(9);
		img1.setOnClickListener(lookImgListener);
		img2.setOnClickListener(lookImgListener);
		img3.setOnClickListener(lookImgListener);
		img4.setOnClickListener(lookImgListener);
		img5.setOnClickListener(lookImgListener);
		img6.setOnClickListener(lookImgListener);
		img7.setOnClickListener(lookImgListener);
		img8.setOnClickListener(lookImgListener);
		img9.setOnClickListener(lookImgListener);
		// Each branch handles one exact size from 0 to 9.
		if(imgPaths!=null&&imgPaths.size()==0)
		{
			img1.setImageResource(R.drawable.photo_editinfo);
			img1.setOnClickListener(addImgListener);
		}
		else if(imgPaths!=null&&imgPaths.size()==1)
		{
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageResource(R.drawable.photo_editinfo);
			img2.setOnClickListener(addImgListener);
		}
		else if(imgPaths!=null&&imgPaths.size()==2)
		{
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageResource(R.drawable.photo_editinfo);
			img3.setOnClickListener(addImgListener);
		}
		else if(imgPaths!=null&&imgPaths.size()==3)
		{
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageResource(R.drawable.photo_editinfo);
			img4.setOnClickListener(addImgListener);
		}
		else if(imgPaths!=null&&imgPaths.size()==4)
		{
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageResource(R.drawable.photo_editinfo);
			img5.setOnClickListener(addImgListener);
		}
		else if(imgPaths!=null&&imgPaths.size()==5)
		{
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageResource(R.drawable.photo_editinfo);
			img6.setOnClickListener(addImgListener);
		}
		else if(imgPaths!=null&&imgPaths.size()==6)
		{
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
			img7.setVisibility(View.VISIBLE);
			img7.setImageResource(R.drawable.photo_editinfo);
			img7.setOnClickListener(addImgListener);
		}
		else if(imgPaths!=null&&imgPaths.size()==7)
		{
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
			img7.setVisibility(View.VISIBLE);
			img7.setImageBitmap(getImageBitmap(imgPaths.get(6)));
			img8.setVisibility(View.VISIBLE);
			img8.setImageResource(R.drawable.photo_editinfo);
			img8.setOnClickListener(addImgListener);
		}
		else if(imgPaths!=null&&imgPaths.size()==8)
		{
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
			img7.setVisibility(View.VISIBLE);
			img7.setImageBitmap(getImageBitmap(imgPaths.get(6)));
			img8.setVisibility(View.VISIBLE);
			img8.setImageBitmap(getImageBitmap(imgPaths.get(7)));
			img9.setVisibility(View.VISIBLE);
			img9.setImageResource(R.drawable.photo_editinfo);
			img9.setOnClickListener(addImgListener);
		}
		else if(imgPaths!=null&&imgPaths.size()==9)
		{
			img1.setImageBitmap(getImageBitmap(imgPaths.get(0)));
			img2.setVisibility(View.VISIBLE);
			img2.setImageBitmap(getImageBitmap(imgPaths.get(1)));
			img3.setVisibility(View.VISIBLE);
			img3.setImageBitmap(getImageBitmap(imgPaths.get(2)));
			img4.setVisibility(View.VISIBLE);
			img4.setImageBitmap(getImageBitmap(imgPaths.get(3)));
			img5.setVisibility(View.VISIBLE);
			img5.setImageBitmap(getImageBitmap(imgPaths.get(4)));
			img6.setVisibility(View.VISIBLE);
			img6.setImageBitmap(getImageBitmap(imgPaths.get(5)));
			img7.setVisibility(View.VISIBLE);
			img7.setImageBitmap(getImageBitmap(imgPaths.get(6)));
			img8.setVisibility(View.VISIBLE);
			img8.setImageBitmap(getImageBitmap(imgPaths.get(7)));
			img9.setVisibility(View.VISIBLE);
			img9.setImageBitmap(getImageBitmap(imgPaths.get(8)));
		}
		else
		{
			// Reached only when the list holds more than nine paths: just slot 1 is drawn, as the
			// add button.
			img1.setImageResource(R.drawable.photo_editinfo);
			img1.setOnClickListener(addImgListener);
		}
	}//initDatas()
	
	// 拍照
	View.OnClickListener addImgListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dialog position 0 opens the camera and 1 opens the multi-picker. Any other position
			// does nothing.
			WorkGroupPhotoDialog2 workGroupPhotoDialog = new WorkGroupPhotoDialog2(
					getActivity(), R.style.newdialog,
					new WorkGroupPhotoDialog2.OnSelListener() {
						@Override
						public void sel(int position) {
							if (position == 0) {
								// 相机拍照
								doTakePhoto();
							} else if (position == 1) {
								// 手机相册
								doSelectMultiPhoto();
							}
						}
					});
			workGroupPhotoDialog.show();
		}
	};
	
	// 查看图片
		View.OnClickListener lookImgListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tags are 1-based, so tag 1 opens the viewer at index 0.
				int index = Integer.parseInt(v.getTag() + "");
				Intent intent = new Intent(getActivity(),
						WorkGroupViewPagerActivity.class);
				intent.putStringArrayListExtra(EXTRA_RESULT, imgPaths);// 图片显示路径
				intent.putExtra("index", index - 1);// 表示起始显示的图片下标
				// The 2999 result replaces imgPaths with the list the viewer returns, so changes
				// made in the viewer carry back here.
				startActivityForResult(intent, 2999);
			}
		};
	
	/**
	 * Decodes at reduced size in 16-bit colour to keep thumbnail memory low. Each side shrinks by
	 * the sample factor; the decoder may round a non-power-of-two factor down, so 10 can act as 8,
	 * turning 4000×3000 into 500×375. Any failure returns null, and setImageBitmap(null) leaves
	 * the slot empty.
	 */
	private Bitmap getImageBitmap(String path) {
		Bitmap bitmap = null;
		try {
			InputStream inStream = new FileInputStream(new File(path));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 10;// 宽高长度为原来的1/10
			opts.inPreferredConfig = Bitmap.Config.RGB_565;// 设置颜色为16
			bitmap = BitmapFactory.decodeStream(inStream, null, opts);
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}
	/**
	 * Creates the target file before launching the camera and passes it as EXTRA_OUTPUT. Because
	 * the file already exists, the exists() check alone would pass even after a cancelled capture;
	 * the RESULT_OK check is what rejects that case.
	 */
	protected void doTakePhoto() {// 拍照获取图片
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		tempImgPath = FileUtil.tempPicPath();
		File currentImageFile = new File(tempImgPath);
		try {
			currentImageFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		// 指定调用相机拍照后的照片存储的路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(currentImageFile));
		startActivityForResult(intent, 3023);
	}
	
	/**
	 * Passes the current paths as default_list, and the result replaces imgPaths wholesale. With
	 * the limit of 9, the list fits the nine slots.
	 */
	protected void doSelectMultiPhoto() {// 选择图片
		boolean showCamera = false;// 是否显示摄像头(true为显示)
		int maxNum = 9;// 选择最大数量
		int selectedMode = 1;
		Intent intent = new Intent(getActivity(),
				Multi9ImageSelectorActivity.class);
		// 是否显示拍摄图片
		intent.putExtra("show_camera",
				showCamera);
		// 最大可选择图片数量
		intent.putExtra("max_select_count", maxNum);
		// 选择模式
		intent.putExtra("select_count_mode",
				selectedMode);
		// 默认选择
		if (imgPaths != null && imgPaths.size() > 0) {
			intent.putExtra("default_list",
					imgPaths);
		}
		startActivityForResult(intent, 3040);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Each handled request code rebuilds the thumbnails only after imgPaths has been updated.
		switch (requestCode) {
		case ((3023)):// 3023,拍照
			File file = new File(tempImgPath);
			// Requires both a successful result and the file, then appends one path, so a capture
			// adds to the existing selection instead of replacing it.
			if (resultCode == Activity.RESULT_OK && file.exists()) {
				imgPaths.add(tempImgPath);// 图片显示路径
				initDatas();
			}
			break;
		case ((3040)):
			// A null intent leaves the current selection untouched.
			if (intent != null) {// 从相册选择了图片,并返回了
				imgPaths.clear();
				mSelectPaths = intent
						.getStringArrayListExtra(EXTRA_RESULT);
				imgPaths.addAll(mSelectPaths);
				initDatas();
			}
			break;
		case ((2999)):
			// Replaces the list without checking resultCode, using whatever the viewer put under
			// EXTRA_RESULT.
			imgPaths.clear();
			mSelectPaths = intent.getStringArrayListExtra(EXTRA_RESULT);
			imgPaths.addAll(mSelectPaths);
			initDatas();
			break;
		default:
			break;
		}
		// Forwarded after local handling so the base class still sees every request code.
		super.onActivityResult(requestCode, resultCode, intent);
	}
	/**
	 * Built without an explicit Looper, so it runs on the looper of the thread that creates the
	 * fragment. That lets the worker thread pass results back for UI work.
	 */
	Handler uploadHandler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// 0 means compression succeeded; any other value only shows the retry toast.
    		if(msg.what==0){
    			try{
    				String contentStr=editText.getText().toString();
    				// The token is the MD5 of the eight-digit year-month-day string followed by a
    				// fixed suffix, so it changes once per day.
    				String token=Md5.encode(getNowDateStr()+"TOKEN_SALT_PLACEHOLDER");
    				String wyzh=MyApp.getInstance().getAccount().getWyzh();
    				// Strips the leading label text from the account value. An empty or null value
    				// is sent unchanged.
    				if(!TextUtils.isEmpty(wyzh))
    					wyzh=wyzh.replace("委员证号:", "");
	    				RequestParams params = new RequestParams();  
	    				params.put("content",contentStr);
	    				params.put("wy_number",wyzh);
	    				params.put("token",token);
	    				// One File per compressed path. With no images the array is empty and is
	    				// still put under "file".
	    				File[] jjtpgsZp = new File[imgPathsUpload.size()];
	    				 for(int i=0;i<imgPathsUpload.size();i++)
					        {
	    					 jjtpgsZp[i]=new File(imgPathsUpload.get(i));
					        }
	    				params.put("file", jjtpgsZp);  
	    				// Sets a 60-second timeout (60 × 1000 ms) on the shared client before each
	    				// post.
	    				client.setTimeout(60*1000);
	    				// The endpoint is looked up by the key EDIT_INFO_URL at send time.
	    				client.post(getActivity(),cn.com.quarelor.oa.tools.Constant.getValue("EDIT_INFO_URL"), params, new AsyncHttpResponseHandler() { 
		            	  	@Override
							public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
							try {
		            	    		loginProgressdialog.dismiss();
		            	    		String result = new String(responseBody);
		            	    		// After a successful upload the cache is cleared and the host
		            	    		// activity is finished, which closes this screen.
		            	    		MyTool.deleteCacheFile();
		            	    		ToastUtil.showMessage(getActivity(), "上传数据成功");
		            	    		getActivity().finish();
		            	    	  } catch (Exception e) {
		            	    		  ToastUtil.showMessage(getActivity(), "解析请求返回数据异常");
									e.printStackTrace();
		            	    	  }
		            	      }

		            	      @Override
		            	      public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
		            	          Throwable throwable) {
		            	    	  // Any non-success response or network error ends here, and the
		            	    	  // dialog must be dismissed so the screen is usable again.
		            	    	  loginProgressdialog.dismiss();
		            	    	  ToastUtil.showMessage(getActivity(), "请求服务器失败");
		            	      }
	    				});
    			}catch (Exception e) {
    				// Catches errors while building the request, such as an unreadable account or
    				// a missing file.
    				loginProgressdialog.dismiss();
    				ToastUtil.showMessage(getActivity(), "提交异常");
					e.printStackTrace();
				}
    		}else{
    			ToastUtil.showMessage(getActivity(), "提交失败,请稍后重试");
    		}
    	}
    };
    /**
     * Formats the current day with the device's default time zone. Two calls on the same day
     * return the same string, which keeps the token stable within that day.
     */
    public String getNowDateStr(){
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyyMMdd");
		return sdf.format(d);
	}
}
