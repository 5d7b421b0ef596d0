/*
 * Runs a file browser rooted at external storage whose behaviour depends on the "mode" extra,
 * which defaults to 1. In mode 0 it lists folders only and shows the current path as the title. In
 * other modes it lists folders and then files. Picking a file returns its path with result code 1,
 * but only if getFileDrawable accepts the extension. The mUpdateFiles runnable rebuilds the list
 * from mDirectory. It is posted on the main Handler at start, after each navigation, and on
 * FileObserver events. mPositions keeps the scroll position per folder path.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.ChoosePDFAdapter;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.model.ChoosePDFItem;
import cn.com.quarelor.word.model.ChoosePDFItem.Type;
import cn.com.quarelor.word.util.FileUtil;

import com.githang.statusbar.StatusBarCompat;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ChooseFileActivity extends Activity implements AdapterView.OnItemClickListener{
	private File[] mFiles;
	private File[] mDirs;
	private File mParent;
	private File mDirectory;
	private String currentFolderPath;
	private Runnable mUpdateFiles;
	private ChoosePDFAdapter adapter;
	/**
	 * Maps an absolute folder path to the first visible list row, so returning to a folder
	 * restores where the user was.
	 */
	private Map<String, Integer> mPositions = new HashMap<String, Integer>();
	private Handler mHandler;
	private FileObserver mObserver;
	
	private int mode;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On API 23 and above the status bar colour follows the "bg_mode" preference: 0 uses the
		// title colour with dark icons, and any other value uses a fixed dark colour.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			SharedPreferences sp = getSharedPreferences("oa_preference", MODE_PRIVATE);
			int skinType = sp.getInt("bg_mode", 0);
            if(skinType == 0){
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.title_bg), true);
            }else{
                StatusBarCompat.setStatusBarColor(this, Color.parseColor("#001830"), false);
            }
		}
		Intent intent = getIntent();
		setContentView(R.layout.oa_my_pdf);
		mode = intent.getIntExtra("mode", 1);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionBar);
		// Only mode 1 gets the upload title; mode 0 overwrites the title with the folder path
		// below.
		if(mode == 1)
		{
			actionBar.setTitle(R.string.oa_choose_file_upload);
		}
		actionBar.setHomeAction(new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				finish();
			}
			@Override
			public String getTitle() {
				return null;
			}
			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}
			@Override
			public String getTitleMsg() {
				return null;
			}
		});

		listView = (ListView) findViewById(android.R.id.list);
		String state = Environment.getExternalStorageState();

		// Read-only media is accepted because the browser only lists and reads files.
		if(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			if(mDirectory == null)
			{
				mDirectory = Environment.getExternalStorageDirectory();
			}

			if(mode == 0)
			{
				currentFolderPath = mDirectory.getAbsolutePath();
				actionBar.setTitle(currentFolderPath);
			}

			adapter = new ChoosePDFAdapter(getLayoutInflater());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			mHandler = new Handler();
			mUpdateFiles = new Runnable() {
				public void run() {
					if(mode == 0)
					{
						currentFolderPath = mDirectory.getAbsolutePath();
						actionBar.setTitle(currentFolderPath);
					}
					// At the storage root mParent is set to null, which hides the "up" row and
					// stops navigation above the root.
					if(mDirectory.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
					{
						mParent = null;
					}
					else
					{
						mParent = mDirectory.getParentFile();
					}
					//得到文件夹列表集合
					mDirs = mDirectory.listFiles(new FileFilter() {
						public boolean accept(File file) {
							return file.isDirectory();
						}
					});
					
					// listFiles returns null when the folder cannot be read, so an empty array
					// keeps the sort and loops below working.
					if(null==mDirs)
	                        mDirs = new File[0];
					// In mode 0, mFiles also holds folders, but it is never shown because file
					// rows are added only when mode is not 0.
					if(mode == 0)
					{
						mFiles = mDirectory.listFiles(new FileFilter() {
							public boolean accept(File file) {
								return file.isDirectory();
							}
						});
					}
					else
					{
						// Outside mode 0 this filter keeps only non-directories, so files and
						// folders land in separate arrays.
						mFiles = mDirectory.listFiles(new FileFilter() {

							@Override
							public boolean accept(File pathname) {
								boolean result = true;
								if(mode == 0)
								{
									if(!pathname.isDirectory())
									{
										result = false;
									}
								}
								else
								{
									if(pathname.isDirectory())
									{
										result = false;
									}
								}
								return result;
							}
							
						});
					}

					if(null == mFiles)
					{
						mFiles = new File[0];
					}
					
					// Both arrays are sorted by name, ignoring case, so the row order matches the
					// index arithmetic in onItemClick.
					Arrays.sort(mFiles, new Comparator<File>() {
						public int compare(File lhs, File rhs) {
							return lhs.getName().compareToIgnoreCase(rhs.getName());
						}  
					});   
					Arrays.sort(mDirs, new Comparator<File>() {
						public int compare(File lhs, File rhs) {
							return lhs.getName().compareToIgnoreCase(rhs.getName());
						}   
					});

					//刷新文件适配器
					adapter.clear();
					// Row order must stay: optional parent row, then folders, then files.
					// onItemClick maps positions back to arrays by this layout.
					if(mParent != null)
					{
						adapter.add(new ChoosePDFItem(Type.PARENT, getString(R.string.oa_back_up)));
					}
					for(File file : mDirs)
					{
						adapter.add(new ChoosePDFItem(Type.DIR, file.getName()));
					}

					if(mode != 0)
					{
						for(File file : mFiles)
						{
							// A file's label is its name plus a size line; the adapter keeps only
							// the label, so clicks resolve the file through mFiles.
							adapter.add(new ChoosePDFItem(Type.DOC, file.getName() + " \n["+getString(R.string.oa_size) + FileUtil.getFileLengthString(file) + "]"));
						}
					}
					lastPosition();
				}
			};

			mHandler.post(mUpdateFiles);

			// The observer is bound to the starting folder's path and reacts to create and delete
			// events. onEvent runs off the main thread, so it only posts mUpdateFiles to the
			// Handler, which refreshes whatever mDirectory currently is.
			mObserver = new FileObserver(mDirectory.getPath(),
					FileObserver.CREATE | FileObserver.DELETE) {
				@Override
				public void onEvent(int event, String path) {
					mHandler.post(mUpdateFiles);
				}
			};
			mObserver.startWatching();

		}else {

			// Without usable storage the only action is the Dismiss button, which closes the
			// activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.word_no_media_warning);
			builder.setMessage(R.string.word_no_media_hint);
			AlertDialog alert = builder.create();
			alert.setButton(AlertDialog.BUTTON_POSITIVE, "Dismiss",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alert.show();
		}
	}

	/**
	 * Scrolls to the saved first visible row for the current folder; a folder visited for the
	 * first time keeps the default position.
	 */
	private void lastPosition()
	{
		String p = mDirectory.getAbsolutePath();
		if(mPositions.containsKey(p))
		{
			listView.setSelection(mPositions.get(p));
		}
	}

	@Override
	protected void onPause()
	{		
		super.onPause();
		// mDirectory stays null when storage was unavailable, so the position is saved only when a
		// folder was opened.
		if(null!=mDirectory)
			mPositions.put(mDirectory.getAbsolutePath(), listView.getFirstVisiblePosition());
	}

	@Override
	protected void onDestroy()
	{
		// mObserver is null when storage was unavailable; otherwise watching stops here so no more
		// refreshes are posted.
		if(null != mObserver)
			mObserver.stopWatching();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The current folder's scroll position is saved before mDirectory changes, so lastPosition
		// can restore it on return.
		mPositions.put(mDirectory.getAbsolutePath(), listView.getFirstVisiblePosition());
		// Positions are offset by the optional parent row and then by the folder count. For
		// example, with a parent row and 3 folders, position 5 becomes 4, and then 4 - 3 = file
		// index 1. In mode 0 there are no file rows, so the file branch is not reached.
		if(position < ((mParent == null) ? 0 : 1)) {
			mDirectory = mParent;
			mHandler.post(mUpdateFiles);
		} else {
			position -= (mParent == null) ? 0 : 1;
			if(position < mDirs.length) {
				mDirectory = mDirs[position];
				mHandler.post(mUpdateFiles);
			} else {
				position -= mDirs.length;
				String msg = getFileDrawable(mFiles[position].getAbsolutePath());
				if(!TextUtils.isEmpty(msg))
				{
					Toast.makeText(ChooseFileActivity.this, msg, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The launching Intent is reused as the result, with "path" added. The caller
					// gets result code 1, not RESULT_OK.
					Intent intent = getIntent();
					intent.putExtra("path", mFiles[position].getAbsolutePath());
					this.setResult(1, intent);
					finish();
				}
			}
		}
	}
	/**
	 * 判断文件类型是否支持上传，支持时返回空串，否则返回提示信息
	 */
	public static String getFileDrawable(String filename){
		String msg = "文件格式不支持上传";
		if (!TextUtils.isEmpty(filename) && filename.contains(".")) {
			int loc = filename.lastIndexOf(".");
			String typename = filename.substring(loc + 1, filename.length())
					.toLowerCase();
			if ("ai".equals(typename)) {
				msg = "文件格式不支持上传";
			} else if ("bmp".equals(typename) || "jpg".equals(typename)
					|| "png".equals(typename) || "jpeg".equals(typename)) {
				msg = "";
			} else if ("doc".equals(typename) || "docx".equals(typename)) {
				msg = "";
			} else if ("pdf".equals(typename)) {
				msg = "";
			} else if ("psd".equals(typename)) {
				msg = "文件格式不支持上传";
			} else if ("xls".equals(typename) || "xlsx".equals(typename)) {
				msg = "";
			} else if ("ppt".equals(typename) || "pptx".equals(typename)) {
				msg = "文件格式不支持上传";
			} else if ("rar".equals(typename) || "zip".equals(typename)) {
				msg = "文件格式不支持上传";
			} else if ("txt".equals(typename)) {
				msg = "";
			} else if ("mp3".equals(typename) || "ogg".equals(typename)) {
				msg = "文件格式不支持上传";
			}
			else if("rmvb".equals(typename) ||"3gb".equals(typename) || "mp4".equals(typename) ||"avi".equals(typename)){
				msg = "文件格式不支持上传";

			}else {
				msg = "文件格式不支持上传";
			}
		}
		return msg;
	}
}
