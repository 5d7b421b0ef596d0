/*
 * Shows a full-screen popup list of PDF attachments, fetches the missing ones one at a time, and
 * appends each file into a SplitePdf so the combined document grows as files arrive. bindData
 * fills the adapter from a JSON array and marks each entry as already on disk (state 2) or still
 * to fetch (state 0). initPdfModel builds the popup and calls download(), which walks the list in
 * order. It appends local files at once and starts at most one download before stopping. Download
 * callbacks come back through a Handler on the caller's looper. On success the file is appended on
 * a worker thread and download() is called again to move on to the next pending entry, while the
 * listener gets each file's page count and row taps become page jumps.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.loader.FileDownloadTool;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.util.FileUtil;

import com.artifex.mupdfdemo.MuPDFCore;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfFilePopupWindow implements Handler.Callback{

	private Context mContext;
	private Handler handler;
	private FileAdapter adapter;
	private PopupWindow popupWindow;
	private SplitePdf splitePdf;
	private TextView loadingView;
	private PdfRefershListener listener;
	
	/**
	 * Calls cancelDownload on every entry whose state is not 2 and that holds a download tool;
	 * entries in state 3 that were fetched here still hold their tool and are included.
	 */
	public void clean(){
		for(int i = 0; i < adapter.getCount(); i++){
			FileData data = adapter.getItem(i);
			if(data.downloadType != 2
					&& data.downloadTool != null){
				data.downloadTool.cancelDownload();
			}
		}
	}
	
	public SplitePdf getSplitePdf() {
		return splitePdf;
	}
	
	
	
	/**
	 * Only what == 1 progress messages are acted on. The message carries just the byte count, so
	 * it is applied to the first entry in state 1, found by scanning. The label shows a 1-based
	 * index: the third of five entries shows (3/5) followed by the downloaded and total sizes.
	 * Returning false lets the Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		int position = -1;
		position = adapter.findDownLinePosition();
		final FileData data = adapter.getItem(position);
		if(msg.what == 1 && data != null){
			data.setProgress((Long) msg.obj);
			adapter.notifyDataSetChanged();
			if(loadingView != null){
				loadingView.setText(String.format("下载文件(%d/%d) . . . (%s)",
						position+1,
						adapter.getCount(),
						Utils.formatFileSize(data.progress)
						+ "/" + Utils.formatFileSize(data.totalSize)));
			}
			
		}
		return false;
	}


	public PdfFilePopupWindow(Context context, Handler handler, PdfRefershListener listener) {
		super();
		this.mContext = context;
		// A new Handler is built on the passed handler's looper with this object as its callback,
		// so progress messages and posted runnables run on that looper's thread, where the adapter
		// and views are touched.
		this.handler = new Handler(handler.getLooper(), this);
		adapter = new FileAdapter(mContext);
		this.listener = listener;
	}
	public void setSplitePdf(SplitePdf splitePdf) {
		this.splitePdf = splitePdf;
	}
	
	/**
	 * Appends entries from index start to the end of the array, so a later call with a larger
	 * start adds only the new items. typeName is picked from the docGuid suffix and stays null
	 * when no suffix matches; type is set only when the value is non-empty.
	 */
	public void bindData(int start, JSONArray pdfArray) throws JSONException{
		for(int i = start; i < pdfArray.length(); i++){
			JSONObject jsonObject = pdfArray.getJSONObject(i);
			FileData fileData = new FileData();
			String pdfUrl = jsonObject.getString("pdfPath");
			fileData.pdfName = jsonObject.getString("name");
			if(jsonObject.has("docGuid")){
				String doc = jsonObject.getString("docGuid");
				if(doc.endsWith("attzw")){
					fileData.typeName = "正文";
				}
				else if(doc.endsWith("fj")){
					fileData.typeName = "附件";
				}
				else if(doc.endsWith("zc")){
					fileData.typeName = "政策解读";
				}else if(doc.endsWith("bd")){
					fileData.typeName = "表单栏";
				}
			}
			String typeStr = jsonObject.optString("type");
			if (!TextUtils.isEmpty(typeStr)){
				fileData.type = typeStr;
			}
			fileData.pdfPath = pdfUrl;
			// The local file name is everything after the last '/': ".../a/b.pdf" gives "b.pdf",
			// and a path with no '/' gives the whole string because -1 + 1 = 0.
			String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1,
					pdfUrl.length());
			File downloadFile = new File(FileUtil.getBasePath(), fileName);
			
			// When the LOAD_NETWORD setting is 1, a cached copy is deleted, so the entry drops to
			// state 0 below and is fetched again.
			if(downloadFile.exists() && Constant.getValue("LOAD_NETWORD",0) == 1){
				downloadFile.delete();
			}
			if(fileData.downloadType != 3){
				if(downloadFile.exists()){
					fileData.downloadType = 2;
				}else{
					fileData.downloadType = 0; //未下载
				}
			}
			adapter.addItem(fileData);
			
		}
		
	}
	
	/**
	 * begin must run before download so that the popup and its adapter exist before entries start
	 * changing state.
	 */
	public void initPdfModel() {
		begin();
		download();
	}
	
	/**
	 * The label is made visible here, updated by handleMessage with progress, and hidden once the
	 * last list entry has been appended.
	 */
	public void initPdfModel(TextView loadingView) {
		this.loadingView = loadingView;
		this.loadingView.setVisibility(View.VISIBLE);
		begin();
		download();
	}
	
	
	/**
	 * Resolves the same local file name as bindData. A .trueSeal file is first converted by
	 * WordTool into a sibling PDF (x.trueSeal becomes x.pdf), and the JSON it returns is passed to
	 * appendPdf. Other files are opened directly. Returns the page count, or 0 if the conversion
	 * returned null or opening or appending threw.
	 */
	private int appendPdfCore(FileData item){
		int i=0;
		String pdfUrl = item.pdfPath;
		String fileName = pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1,
				pdfUrl.length());
		String pdfPath = "";
		File downloadFile = new File(FileUtil.getBasePath(), fileName);
		if(downloadFile.getName().endsWith(".trueSeal")){
			File trueSealFile = new File(FileUtil.getBasePath(), downloadFile.getName().replace(".trueSeal", "") + ".pdf");
			JSONObject jsonObject = WordTool.parseTrueSealFile(downloadFile, trueSealFile);
			if(jsonObject != null){
				try {
					pdfPath = trueSealFile.getAbsolutePath();
					MuPDFCore core = new MuPDFCore(mContext, pdfPath);
					if(splitePdf != null){
						splitePdf.appendPdf(core, jsonObject, item.typeName, item.type);	
					}
					i=core.countPages();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		}else{
			try {
				pdfPath = downloadFile.getAbsolutePath();
				MuPDFCore core = new MuPDFCore(mContext, pdfPath);
				if(splitePdf != null){
					splitePdf.appendPdf(core, item.typeName, item.type);	
				}
				i=core.countPages();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return i;
	}
	
	
	private void begin() {
		View popupWindowView = LayoutInflater.from(mContext).inflate(
				R.layout.oa_list_window, null);
		popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// A non-null background is what lets a focusable PopupWindow close on the back key and on
		// outside touches on older Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindowView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		ListView lv = (ListView) popupWindowView.findViewById(R.id.listView);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				if (listener != null) {
					// Row indexes are 0-based. With getStartPage() returning 1, row 2 looks up
					// index 2 + 1 - 1 = 2. Nothing happens if findByIndex returns null.
					SplitePdf.PdfModel model = splitePdf.findByIndex(position + 1 - splitePdf.getStartPage());
					if (model != null) {
						listener.jumpPage(model.startPage);
						dismiss();
					}
				}
			}
		});
		lv.setAdapter(adapter);
	}

	/**
	 * The popup is centred on screen using its own button3 view; the argument v is not consulted.
	 */
	public void show(View v) {
		popupWindow.showAtLocation((View) popupWindow.getContentView().findViewById(R.id.button3), Gravity.CENTER, 0, 0);
	}
	
	public void dismiss() {
		popupWindow.dismiss();
	}
	
	/**
	 * State 0 starts a download and breaks, so only one download runs at a time. State 2 is
	 * appended synchronously on the calling thread and moved to 3. States 1 and 3 are skipped. For
	 * states [2,0,0], entry 0 is appended and entry 1 starts. When that succeeds, download() runs
	 * again, skips entries 0 and 1 (now 3), and starts entry 2.
	 */
	private void download() {
		
			for(int i = 0; i < adapter.getCount(); i++){
				final FileData data = adapter.getItem(i);
				if(data.downloadType == 0){
					beginDownload(data);
					break;
				}else if(data.downloadType == 2){
					int count = appendPdfCore(data);
					data.downloadType = 3;
					listener.refersh(count);
					if(loadingView != null && i == adapter.getCount() - 1)
						loadingView.setVisibility(View.GONE);
				}
			}
		
	}
	
	public void beginDownload(final FileData fileData){
		FileDownloadTool downloadTool = new FileDownloadTool();
		final FileItem item = new FileItem();
		item.setFileType(2);
		item.setPath(fileData.pdfPath);
		downloadTool.setDataSource(item);
		// The entry is marked 1 before the download starts, so findDownLine and handleMessage can
		// locate it when the first callbacks arrive.
		fileData.downloadType = 1;
		fileData.downloadTool = downloadTool;
		adapter.notifyDataSetChanged();
		downloadTool.setDownloadListener(new FileDownloadTool.FileDownloadListener() {
			
			@Override
			public void setProgress(FileItem item, long progress) {
				// Progress is routed through the handler so the adapter and label are updated on
				// the handler's looper.
				handler.obtainMessage(1, progress).sendToTarget();
			}
			
			@Override
			public void setFileLength(long progress) {
				// The total length is written straight into the state-1 entry without going
				// through the handler.
				FileData progressView = adapter.findDownLine();
				if(progressView != null){
					progressView.setTotalSize(progress);
				}
			}
			@Override
			public void downloadSuccess(FileItem item) {
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// The position is captured while the entry is still in state 1, because
						// findDownLinePosition cannot find it once the next line sets state 2.
						final int position = adapter.findDownLinePosition();
						fileData.downloadType = 2;
						adapter.notifyDataSetChanged();
						// Appending runs on a new thread. Its page count is posted back, and
						// download() is re-entered on the handler thread to continue the chain.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								final int count = appendPdfCore(fileData);
								fileData.downloadType = 3;
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										if(loadingView != null && position == adapter.getCount() - 1)
											loadingView.setVisibility(View.GONE);
										
										listener.refersh(count);
										download();
									}
								});
								
							}
						}).start();
					}
				});
			}
			
			@Override
			public void downloadFail(FileItem item) {
				// Only the label changes on failure; the entry stays in state 1 and download() is
				// not called again, so later entries are not started.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if(loadingView != null)
							loadingView.setText("下载失败");
						
					}
				});
			}
		});
		
		downloadTool.startDownload();
	}
	
	
	/**
	 * Each row shows the file name, and the progress bar is visible only while the entry is in
	 * state 1.
	 */
	private class FileAdapter extends EnhancedAdapter<FileData> {
		private LayoutInflater inflater;
		public FileAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		protected void bindView(View view, Context context, int position) {
			final FileData data = getItem(position);
			ViewHolder holder = (ViewHolder)view.getTag();
			holder.titleView.setText(data.pdfName);
			if(data.downloadType == 1){
				holder.lineView.setVisibility(View.VISIBLE);
				holder.lineView.setTotalSize(data.totalSize);
		        holder.lineView.setProgress(data.progress);
			}else{
				holder.lineView.setVisibility(View.GONE);
			}
		}

		@Override
		protected View newView(Context context, int position, ViewGroup parent) {
			View rootView = inflater.inflate(R.layout.oa_pdf_file_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.lineView = (LineProgress)rootView.findViewById(R.id.progress);
			holder.lineView.setUpload(false);
			holder.titleView = (TextView) rootView.findViewById(R.id.name);
			rootView.setTag(holder);
			return rootView;
		}

		/**
		 * Returns the first entry in state 1, or null when none is downloading.
		 */
		public FileData findDownLine(){
			FileData data = null;
			for(int i = 0; i < dataList.size(); i++){
				if(dataList.get(i).downloadType == 1){
					data =  dataList.get(i);
					break;
				}
			}
			return data;
		}
		
		/**
		 * Same scan as findDownLine but returns the index, or -1 when none is downloading.
		 */
		public int findDownLinePosition(){
			int position = -1;
			for(int i = 0; i < dataList.size(); i++){
				if(dataList.get(i).downloadType == 1){
					position =  i;
					break;
				}
			}
			return position;
		}
	}
	
	private class ViewHolder{
		TextView titleView;
		LineProgress lineView;
	}
	
	/**
	 * downloadType moves from 0 (to fetch) to 1 (downloading) to 2 (on disk) to 3 (appended to the
	 * SplitePdf).
	 */
	public static class FileData{
		public String pdfName;
		public String pdfPath;
		public String typeName;
		public String type;
		public int downloadType;
		private FileDownloadTool downloadTool;
		private long totalSize;
		private long progress;
		public void setTotalSize(long totalSize) {
			this.totalSize = totalSize;
		}
		
		public void setProgress(long progress) {
			this.progress = progress;
		}
		
	}
	
	/**
	 * refersh receives the page count of each appended file, and jumpPage receives the start page
	 * of the tapped file.
	 */
	public interface PdfRefershListener{
		public void refersh(int max);
		public void jumpPage(int page);
	}
}
