/*
 * Lists the files in the logs folder under FileUtil.getBasePath() and lets the user open one,
 * delete one after a long press, or delete all of them from the title bar's right button. onCreate
 * applies a theme, then initView finds the views, then initData scans the folder into
 * FileManagerAdapter, whose rows each carry an open button wired to openListener. The empty-state
 * layout, the list and the right button are switched together whenever the item count drops to
 * zero. Both delete paths end by calling FileDownloadManager.getInstance().clearAll().
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFileManagerActivity extends BaseActivity implements ConfigureTitleBar{
	/**
	 * Shared by all rows in bindView to turn a file's lastModified milliseconds into text precise
	 * to the minute.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
	        Locale.CHINA);
	private FileManagerAdapter adapter;
	private ListView listView;
	private LinearLayout rootView;
	/**
	 * Empty-state layout (id status), made visible only when the list holds no files.
	 */
	private LinearLayout nofileTV;
	/**
	 * Opens the file whose FileMsgItem bindView stored as the clicked button's tag; the path is
	 * rebuilt from the logs folder and the file name rather than read from getFileUri().
	 */
	private View.OnClickListener openListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			FileMsgItem item = (FileMsgItem) view.getTag();
			File folderFile = new File(FileUtil.getBasePath(), "logs");
			UtilsHelper.openFile(LogFileManagerActivity.this,item.getFileName(),
			        new File(folderFile,item.getFileName()));
		}
	};

	@Override
	public BarItem getLeft() {
		BarItem left = new BarItem();
		left.drawable = R.drawable.back;
		return left;
	}

	@Override
	public String getBarTitle() {
		return getResources().getString(R.string.log);
	}

	/**
	 * Returns no right button only when btn_right is GONE; initData sets it to VISIBLE or
	 * INVISIBLE, so once initData has run this builds a clear item whose click goes through
	 * toRemoveAll's confirmation dialog.
	 */
	@Override
	public BarItem getRight() {
		BarItem right;
		if(findViewById(cn.com.quarelor.word.R.id.btn_right).getVisibility()==View.GONE){
			
			right = null;
		}else {
			right = new BarItem();
			right.title = getResources().getString(R.string.clear);
			right.listener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					toRemoveAll();
				}
			};
		}
		return right;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is switched only when the THEME constant is 1; bg_mode 0 picks the light style
		// and any other value picks the dark one.
		if(Constant.getValue("THEME", 0)==1){
			//Activity应用的主题，再setContentView之前设置
	    	SharedPreferences preferences = getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
	        int bg_mode = preferences.getInt("bg_mode", 0);
	        if(bg_mode==0){
	            setTheme(R.style.oa_AppLignBaseTheme);}
	        else{
	            setTheme(R.style.oa_AppDarkBaseTheme);}
		}
		
		setContentView(R.layout.file_manager);
		// initView must run before initData, which uses listView and nofileTV.
		initView();
		initData();
	}

	@SuppressWarnings("deprecation")
	private void initView(){
		rootView = (LinearLayout) findViewById(R.id.root);
		listView = (ListView) findViewById(android.R.id.list);
		// Long presses on rows are routed to onCreateContextMenu below.
		listView.setOnCreateContextMenuListener(this);
		nofileTV = (LinearLayout) findViewById(R.id.status);
		// Stays hidden until initData knows whether the folder is empty.
		nofileTV.setVisibility(View.GONE);
		if(Constant.getValue("THEME", 0)==1){
			changeBgColor();
		}
	}
	
	private void initData(){
		adapter = new FileManagerAdapter(this);
		listView.setAdapter(adapter);
		File folderFile = new File(FileUtil.getBasePath(), "logs");
		// Creates the folder on first use so that listFiles has a directory to scan.
		if (!folderFile.exists()){
			folderFile.mkdirs();
		}
	    // listFiles returns null when the path is not a readable directory; that case is handled
	    // the same way as an empty folder.
	    File[] files = folderFile.listFiles();
	    if(files!=null && files.length>0){
	    	findViewById(cn.com.quarelor.word.R.id.btn_right).setVisibility(View.VISIBLE);
	    	// Rows are added in whatever order listFiles returns; no sorting is applied.
	    	for (final File f : files) {
				FileMsgItem item = new FileMsgItem();
				item.setFileName(f.getName());
				item.setCreateTime(f.lastModified());
				item.setFileUri(f.getAbsolutePath());
				adapter.addItem(item);
			}
			//更新界面
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
	    }else{
	    	// Because the button is INVISIBLE rather than GONE, getRight still builds its clear
	    	// item.
	    	findViewById(cn.com.quarelor.word.R.id.btn_right).setVisibility(View.INVISIBLE);
	    	nofileTV.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
	    }
	}
	
	/**
	 * A long press on a row opens a delete confirmation dialog instead of adding menu entries;
	 * info.position is the adapter index of the pressed row.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final FileMsgItem item = adapter.getItem(info.position);
		//弹出确认删除对话框
		new TwDialogBuilder(this).setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.del_confirm))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//删除文件
						File file = new File(item.getFileUri());
						file.delete();
						//列表移除数据
						adapter.remove(item);
						adapter.notifyDataSetChanged();
						// Once the last row is removed, the empty state replaces the list and the
						// clear button is hidden.
						if(adapter.getCount()==0){
							nofileTV.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							findViewById(cn.com.quarelor.word.R.id.btn_right).setVisibility(View.INVISIBLE);
						}
						FileDownloadManager.getInstance().clearAll();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}
	//清空全部
	private void toRemoveAll(){
		//弹出确认删除对话框
		new TwDialogBuilder(this).setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.clear_all_localfiles))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every file is deleted by index before adapter.clear(), so the indices
						// stay valid throughout the loop; removing rows inside the loop would
						// shift them.
						for(int i=0;i<adapter.getCount();i++){
							File file = new File(adapter.getItem(i).getFileUri());
							file.delete();
						}
						adapter.clear();
						adapter.notifyDataSetChanged();
						nofileTV.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						findViewById(cn.com.quarelor.word.R.id.btn_right).setVisibility(View.INVISIBLE);
						FileDownloadManager.getInstance().clearAll();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create().show();
	}
	
	
	/**
	 * Recolours the root background, the action bar and the back button to match the same bg_mode
	 * preference read in onCreate: 0 gives the light look, and any other value gives the dark
	 * look.
	 */
	private void changeBgColor(){
    	
        SharedPreferences preferences = getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
        int bg_mode = preferences.getInt("bg_mode", 0);
        if(bg_mode==0){
            rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg);
            findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(Color.parseColor("#1770ce"));
            findViewById(cn.com.quarelor.word.R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn);
        }
        else{
            rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg_1);
            findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(Color.parseColor("#001830"));
            findViewById(cn.com.quarelor.word.R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn_dark);
        }
    }
	
	private class FileManagerAdapter extends EnhancedAdapter<FileMsgItem> {
		public FileManagerAdapter(Context context) {
			super(context);
		}

		@Override
		protected void bindView(View view, Context context,
				int position) {
			FileMsgItem msgItem = getItem(position);
			ViewHolder vHolder = (ViewHolder) view.getTag();
			// Shows only the text after the first underscore, so "12_app.log" displays as
			// "app.log" and "a_b_c.log" as "b_c.log"; names without an underscore are shown whole.
			if (msgItem.getFileName().indexOf("_") != -1) {
				vHolder.nameView.setText(msgItem.getFileName().substring(
						msgItem.getFileName().indexOf("_") + 1,
						msgItem.getFileName().length()));
			} else {
				vHolder.nameView.setText(msgItem.getFileName());
			}
			vHolder.imgView
					.setImageResource(FileUtil.getFileDrawable(msgItem.getFileName()));
			String time=dateFormat.format(new Date(msgItem.getCreateTime()));
			vHolder.timeView.setText(time);
			vHolder.btnView.setText(LogFileManagerActivity.this.getResources().getString(R.string.open));
			// The tag tells the shared openListener which item this button belongs to.
			vHolder.btnView.setTag(msgItem);
			vHolder.btnView.setOnClickListener(openListener);
		}

		@Override
		protected View newView(Context context, int position,
				ViewGroup parent) {
			// Rows reuse the telep_record_item layout: its tri_text_time view serves as the open
			// button and its num view is hidden.
			View view = LayoutInflater.from(context).inflate(
					R.layout.telep_record_item, null);
			ViewHolder holder = new ViewHolder();
			holder.btnView = (TextView) view.findViewById(R.id.tri_text_time);
			holder.timeView = (TextView) view.findViewById(cn.com.quarelor.word.R.id.time);
			holder.nameView = (TextView) view.findViewById(R.id.tri_text_name);
			view.findViewById(R.id.num).setVisibility(View.GONE);
			holder.imgView = (ImageView) view.findViewById(cn.com.quarelor.word.R.id.icon);
			// bindView reads this holder back through getTag, so every view returned here must
			// carry it.
			view.setTag(holder);
			return view;
		}

		private class ViewHolder {
			TextView btnView;
			TextView timeView;
			TextView nameView;
			ImageView imgView;
		}
	}
}
