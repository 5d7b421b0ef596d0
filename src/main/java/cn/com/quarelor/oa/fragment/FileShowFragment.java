/*
 * Lists the entries of the folder passed in the "folder" argument; tapping a subfolder opens
 * another instance in a new activity, and tapping a file offers a sign-or-preview menu. Preview
 * opens a local file directly, or a remote one from the mail folder, downloading it there first if
 * absent. Signing sends .true and .pdf URLs straight to TrueActivity, while other remote files are
 * converted to PDF by the server and local files are uploaded first. Both then go through
 * handleUpload and checkConvertFile, which poll every 5 seconds via mHandler until the converted
 * path arrives. The visible load view marks a sign job in progress, onDestroy cancels the upload,
 * pending poll and "check" requests, and a signed result under request code 3024 opens
 * MailEditActivity.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MailEditActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.mail.AttachFileAdapter;
import cn.com.quarelor.oa.mail.FileUploadTool;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailContent.Attachment;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.widgets.ActionBar.Action;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class FileShowFragment extends BaseFragment {
	private AttachFileAdapter fileAdapter;
	/**
	 * Created only when a local file is uploaded, so onDestroy has something to cancel only in
	 * that case.
	 */
	private FileUploadTool uploadTool;
	private Handler mHandler;
	/**
	 * Holds the most recently scheduled conversion check so onDestroy can remove it from mHandler.
	 */
	private Runnable checkRunnable;
	/**
	 * Count of failed conversion checks since the last successful upload or convert request;
	 * delayRequest stops polling once it passes 15.
	 */
	private int tryTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		fileAdapter = new AttachFileAdapter(getActivity());
		// 文件/文件夹路径
		String folderFile = getArguments().getString("folder");
		// Each entry becomes an Attachment with local path, folder flag, name and byte length; no
		// URL is set here.
		for (File file : new File(folderFile).listFiles()) {
			Attachment attachment = new Attachment();
			attachment.setLocalPath(file.getAbsolutePath());
			attachment.setIsFolder(file.isDirectory());
			attachment.setName(file.getName());
			attachment.setSize(String.valueOf(file.length()));
			fileAdapter.addItem(attachment);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHomeAction(new Action() {
			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return getString(R.string.oa_file_viewer);
			}
		});
		View rootView = inflater.inflate(R.layout.oa_normal_listview, container, false);
		// The search bar and load view come from the shared list layout; the load view is hidden
		// now and later shown as the busy indicator for signing.
		rootView.findViewById(R.id.search_bar).setVisibility(View.GONE);
		initLoadImg((TextView) rootView.findViewById(R.id.load));
		dismissLoadImg();
		ListView listView = (ListView) rootView.findViewById(android.R.id.list);
		listView.setAdapter(fileAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Attachment attachment = (Attachment) parent.getItemAtPosition(position);
				if (attachment.isFolder()) {
					Bundle bundle = new Bundle();
					bundle.putString("folder", attachment.getLocalPath());
					FragmentUtil.navigateToInNewActivity(getActivity(), FileShowFragment.class, bundle);
				} else {
					attachClick(attachment);
				}
			}
		});
		return rootView;
	}

	private void attachClick(final Attachment item) {
		new TwDialogBuilder(getActivity()).setItems(getResources().getStringArray(R.array.oa_file_operate),new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 0 of the oa_file_operate array is signing; any other index previews.
				if (which == 0) {
					toSignFile(item);
				} else {
					// 预览文件
					FileItem fileItem = new FileItem();
					String url = item.getUrl();
					// A relative URL is prefixed with the attachment base, e.g. "a/b.doc" becomes
					// MAIL_ATTACH_URL() + "a/b.doc"; a URL already containing the base is left
					// alone.
					if (!TextUtils.isEmpty(url) && !url.contains(MailConstants.MAIL_ATTACH_URL())) {
						url = MailConstants.MAIL_ATTACH_URL() + url;
					}
					fileItem.setPath(url);
					fileItem.setName(item.getName());
					fileItem.setFileType(1);
					// A local path takes precedence over the URL.
					if (!TextUtils.isEmpty(item.getLocalPath())) {
						// 本地文件
						File file = new File(item.getLocalPath());
						if (file.exists()) {
							FileUtil.openFile(getActivity(), fileItem.getName(), file);
						} else {
							showToast(getString(R.string.oa_file_not_exist));
						}
					} else {
						// 下载
						// 如果已经下载就选择打开
						final String name = fileItem.getPath().substring(fileItem.getPath().lastIndexOf("/") + 1,fileItem.getPath().length());
						File file = new File(FileUtil.getMailFolder(), name);
						if (file.exists()) {
							FileUtil.openFile(getActivity(), fileItem.getName(), file);
						} else {
							new TwDownloadDialogBuilder(getActivity()).setFinishListener(new DownloadCallback() {
								@Override
								public void downloadFinish(FileItem fileItem) {
									File file = new File(FileUtil.getMailFolder(), name);
									FileUtil.openFile(getActivity(), fileItem.getName(), file);
								}
							}).setTitle(R.string.oa_downloading).setData(fileItem).create().show();
						}
					}
				}
			}
		}).create().show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (uploadTool != null) {
			uploadTool.cancelUpload();
		}
		if(checkRunnable!=null){
			mHandler.removeCallbacks(checkRunnable);
		}
		// Cancels requests tagged "check", the tag checkConvertFile puts on each poll.
		getHttpClient().cancelTag("check");
	}

	/**
	 * 签章
	 */
	private void toSignFile(final Attachment item) {
		// Only names FileUtil.isSignFile accepts can be signed.
		if(!FileUtil.isSignFile(item.getName().toLowerCase())){
			showToast(getString(R.string.oa_not_support_sign));
			return;
		}
		// 判断是true 还是pdf/office格式
		if (item.getName().toLowerCase().endsWith(".true")&&!TextUtils.isEmpty(item.getUrl())) {
			String filepath = item.getUrl();
			Intent intent = new Intent(getActivity(), TrueActivity.class);
			FileObject obj = new FileObject();
			obj.setFileTitle(item.getName());
			obj.setMode(10);
			intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
			intent.putExtra("fileobj", obj);
			intent.putExtra("type", 1);
			intent.putExtra("url", MailConstants.MAIL_ATTACH_URL() + filepath);
			startActivityForResult(intent, 3024);
		} else {
			// 上传
			if(loadView.getVisibility()==View.VISIBLE){
				showToast(getString(R.string.oa_uploading_waiting));
				return;
			}
			
			if(!TextUtils.isEmpty(item.getUrl())){
				//网络路径
				if(item.getUrl().toLowerCase().endsWith(".pdf")){
					jumpTrueActivity( item.getName(), item.getUrl());
				}else{
					showLoadImg();
					getHttpClient();
					// CONVERT_OFFICE_TO_PDF is a format string whose %s receives the attachment
					// URL; its response goes through the same handleUpload as a local upload.
					OkHttpUtils.get().url(String.format(MailConstants.CONVERT_OFFICE_TO_PDF(), item.getUrl())).build().execute(new MyAsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String result) {
							try {
								handleUpload(new JSONObject(result),item.getName());
							} catch (Exception e) {
								dismissLoadImg();
								showToast(getString(R.string.oa_connect_server_fail));
							}
						}
						
						@Override
						public void onFailure(Throwable throwable) {
							dismissLoadImg();
							showToast(getString(R.string.oa_connect_server_fail));
						}
					});
				}
			}else if(!TextUtils.isEmpty(item.getLocalPath())){
				//本地路径
				final File file = new File(item.getLocalPath());
				if(!file.exists()){
					showToast(getString(R.string.oa_file_not_exist));
				}else if(!FileUtil.isSignFile(file.getName())){
					showToast(getString(R.string.oa_not_support_sign));
				}else{
					showToast(getString(R.string.oa_uploading));
					showLoadImg();
					uploadTool = new FileUploadTool();
					// The upload runs on the app's executor, off the main thread; its result is
					// posted back through mHandler because handleUpload touches views.
					MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
						@Override
						public void run() {
							final JSONObject jsonObject = uploadTool.uploadMailFile(file);
							mHandler.post(new Runnable(){
								@Override
								public void run() {
									handleUpload(jsonObject, item.getName());
								}
								
							});
							
						}
					});
				}
			}
		}
	}

	private void handleUpload(JSONObject jsonObject,String name) {
		// Does nothing once the fragment is detached.
		if(getActivity()!=null){
			// Expects "success" as the string "true" plus a "tmpFileName" naming the server-side
			// conversion to poll.
			if (jsonObject != null && jsonObject.has("success")) {
				try {
					if (jsonObject.getString("success").equals("true")) {
						// sucess，进行转换查询
						tryTime = 0;
						checkConvertFile(jsonObject.getString("tmpFileName"), name);
					} else {
						dismissLoadImg();
						showToast(getString(R.string.oa_file_transform_fail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				dismissLoadImg();
				showToast(getString(R.string.oa_file_transform_fail));
			}
		}
	}
	

	/**
	 * 延时请求
	 */
	private void delayRequest(final String tmpFileName,final String name){
		// Trace: the first check runs with tryTime 0, and each failure increments before this
		// test, so checks run at tryTime 0 to 15 (16 checks, 75 seconds of delays) before timing
		// out at 16.
		if(tryTime>15){
			dismissLoadImg();
			showToast(getString(R.string.oa_file_transform_timeout));
			
		}else{
			checkRunnable = new Runnable(){
				@Override
				public void run() {
					checkConvertFile(tmpFileName,name);
				}
			};
			// Only the latest runnable is kept, so onDestroy removes the poll still pending.
			mHandler.postDelayed(checkRunnable, 5000);
		}
	}
	
	/**
	 * 查询转换后的文件
	 */
	private void checkConvertFile(final String tmpFileName,final String name) {
		if(getActivity()!=null){
			getHttpClient();
			// CHECK_OFFICE_TO_PDF receives tmpFileName; when ready, "data" holds the path relative
			// to MAIL_ATTACH_URL, which jumpTrueActivity prefixes.
			OkHttpUtils.get().tag("check").url(String.format(MailConstants.CHECK_OFFICE_TO_PDF(), tmpFileName)).build().execute(new MyAsyncHttpResponseHandler() {
				public void onSuccess(String s) {
					try {
						JSONObject jsonObject = new JSONObject(s);
						if (jsonObject.getString("success").equals("true")) {
							String filepath = jsonObject.getString("data");
							jumpTrueActivity( name, filepath);
							dismissLoadImg();
						} else {
							// A not-ready answer and an unparseable body both count as a retry,
							// while a network failure ends polling at once.
							tryTime++;
							delayRequest(tmpFileName, name);
						}
					} catch (JSONException e) {
						tryTime++;
						delayRequest(tmpFileName, name);
					}
				};
	
				@Override
				public void onFailure(Throwable throwable) {
					dismissLoadImg();
					showToast(getString(R.string.oa_server_err));
				}
			});
		}
	}
	/**
	 * Same extras as the .true branch of toSignFile, so both paths return under request code 3024.
	 */
	private void jumpTrueActivity(String name,String filepath) {
		Intent intent = new Intent(getActivity(), TrueActivity.class);
		FileObject obj = new FileObject();
		obj.setFileTitle(name);
		obj.setMode(10);
		intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
		intent.putExtra("fileobj", obj);
		intent.putExtra("type", 1);
		intent.putExtra("url", MailConstants.MAIL_ATTACH_URL() + filepath);
		startActivityForResult(intent, 3024);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored before data is read.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
		case 3024:
			//签章
			String path = data.getStringExtra("path");
			if(!TextUtils.isEmpty(path)){
				Intent intent = new Intent(getActivity(), MailEditActivity.class);
				intent.putExtra("path", path);
				startActivity(intent);
			}
			break;
		}
	}
}
