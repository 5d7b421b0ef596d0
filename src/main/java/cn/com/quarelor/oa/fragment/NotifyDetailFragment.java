/*
 * Shows one notice. onCreate reads the model, title and type from the fragment arguments and looks
 * up a stored favourite row with the same nid. onCreateView builds the action bar, configures a
 * CordovaWebView, exposes this fragment to page script as AOS and calls requestDetail.
 * requestDetail posts the id and user id, marks the notice read, rewrites attachment link labels
 * through checkFile, saves the HTML to a local file and loads that file. Page script calls
 * openFile, which opens a stored attachment or shows a download dialog; after the download
 * finishes, requestDetail runs again so the labels are recomputed.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.word.util.LogUtil;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class NotifyDetailFragment extends BaseFragment{

	private CordovaWebView webview;
	private NotifyModel notifyModel;
	private String title;
	/**
	 * Stored favourite row for this notice, or null when the notice is not a favourite; the right
	 * action's icon and its toggle both read this field.
	 */
	private NotifyModel dbModel;
	private ImageView favView;
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must carry a NotifyModel under "model"; its nid drives the favourite
		// lookup here and the detail request later.
		notifyModel = (NotifyModel) getArguments().getSerializable("model");
		title = getArguments().getString("title");
		type = getArguments().getString("type");
		// A title equal to this fixed string is cleared, so getTitleMsg falls back to the
		// oa_notify resource string.
		if("\u901a\u77e5\u516c\u544a".equals(title)){
			title = "";
		}
		// executeSingle gives null when no row matches, and that null is how dbModel records that
		// the notice is not a favourite.
		dbModel = new Select().from(NotifyModel.class)
				.where("nid=?", notifyModel.getNid())
				.executeSingle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		setHomeAction(new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public void performAction(View view) {
				onBackPressed();
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return TextUtils.isEmpty(title) ? getResources().getString(
						R.string.oa_notify) : title;
			}
		});
		// The favourite toggle is added only when NOTIFY_FAV_FLAG is 1 (1 is also the default
		// passed here) and type is not xxzx.
		if(Constant.getValue("NOTIFY_FAV_FLAG", 1) == 1 && !"xxzx".equals(type)){
			favView = (ImageView) this.addRightAction(new ActionBar.Action() {
				@Override
				public String getTitleMsg() {
					return null;
				}
				@Override
				public void performAction(View view) {
					// Each tap flips the state: it deletes the stored row and nulls dbModel, or it
					// copies the read flag, time, author, nid and title into a new row and saves
					// it; the icon and toast follow the new state.
					if(dbModel != null){
						dbModel.delete();
						dbModel = null;
						favView.setImageResource(R.drawable.oa_five_fav_normal);
						LogUtil.showToast("\u53d6\u6d88\u6536\u85cf\u6210\u529f");
					}else{
						dbModel = new NotifyModel();
						dbModel.setIsRead(notifyModel.getIsRead());
						dbModel.setTime(notifyModel.getTime());
						dbModel.setAuthor(notifyModel.getAuthor());
						dbModel.setNid(notifyModel.getNid());
						dbModel.setTitle(notifyModel.getTitle());
						dbModel.save();
						favView.setImageResource(R.drawable.oa_five_fav_selected);
						LogUtil.showToast("\u6536\u85cf\u6210\u529f");
					}
				}

				@Override public String getTitle() { return null;}
				@Override
				public int getDrawable() {
					// The first icon drawn follows the dbModel found in onCreate.
					return dbModel != null ? R.drawable.oa_five_fav_selected : R.drawable.oa_five_fav_normal;
				}
			});
		}
		View view = inflater.inflate(R.layout.oa_notify_detail, container, false);
		webview = (CordovaWebView) view.findViewById(R.id.content_layout);
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(notifyModel.getTitle());
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(notifyModel.getAuthor() + "   " + notifyModel.getTime());
		Config.init(getActivity());
		websettings = webview.getSettings();
		// JavaScript is needed for the AOS bridge registered below, which the attachment links
		// call.
		websettings.setJavaScriptEnabled(true);
        websettings.setDomStorageEnabled(true);
		websettings.setLoadWithOverviewMode(true);

		websettings.setUserAgentString("1");
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		websettings.setBuiltInZoomControls(true);
		websettings.setSupportZoom(true);
		// On Honeycomb and later the zoom buttons are hidden through the settings; older versions
		// hide them through the view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Utils.setZoomControlGoneX(webview.getSettings(),false);
		} else {
			Utils.setZoomControlGone(webview);
		}
		// Registers this fragment as window.AOS, the object named in the links that checkFile
		// matches.
		webview.addJavascriptInterface(this, "AOS");
		view.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utils.isFastClick()){
					// This second toggle works only on the database: it deletes the row with the
					// same nid if one exists, or saves a new row with time, title and nid; it does
					// not touch dbModel or the action bar icon. Utils.isFastClick gates rapid
					// repeat taps.
					NotifyModel isExit = new Select().from(NotifyModel.class)
							.where("nid=?", notifyModel.getNid())
							.executeSingle();
					if(isExit != null){
						isExit.delete();
					}else{
						NotifyModel m = new NotifyModel();
						m.setTime(notifyModel.getTime());
						m.setTitle(notifyModel.getTitle());
						m.setNid(notifyModel.getNid());
						m.save();
					}
				}
			}
		});
		initLoadImg((TextView) view.findViewById(R.id.load));
		requestDetail();
		return view;
	}

	private void requestDetail(){
		try {
			JSONObject jObj = new JSONObject();
			// The body carries artId and userId; type xxzx selects the consult detail URL instead
			// of the notify detail URL.
			jObj.put("artId", notifyModel.getNid());
			jObj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			String url = "xxzx".equals(type) ? ApiUtil.getInstance().URL_CONSULT_DETAIL() : ApiUtil.getInstance().NOTIFY_DETAIL_URL();
			getHttpClient();
			OkHttpUtils.postString().url(url)
					.content(jObj.toString())
					.build()
					.execute(new MyAsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {
							// The read flag, the OACache entry and a broadcast with the refersh
							// extra set to true are applied only while the fragment is attached,
							// and only the first time, while isRead is not 1.
							if (getActivity() != null
									&& notifyModel != null) {
								if (notifyModel.getIsRead() != 1) {
									notifyModel.setIsRead(1);
									OACache.getInstance().addCache(
											notifyModel.getNid());
									getActivity()
											.sendBroadcast(
													new Intent(
															"cn.com.quarelor.oa.fragment.notify_refersh")
															.putExtra(
																	"refersh",
																	true));
								}
							}
							// The rewritten HTML is saved under the nid followed by the user id
							// (nid 12 and user u7 give 12u7), and the same name is used to find
							// the file that is loaded.
							FileUtil.saveWebFile(checkFile(content), notifyModel.getNid() + MyOAApp.getInstance().getAccount().getUserId());
							webview.loadUrl("file:///"+ (FileUtil.getWebFile(notifyModel.getNid()+MyOAApp.getInstance().getAccount().getUserId()).getAbsolutePath()));
							dismissLoadImg();
						}

						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							dismissLoadImg();
						}

					});
		} catch (Exception e) {

		}
	}

	/**
	 * Relabels attachment links as "download" when the file is not yet stored locally.
	 */
	private String checkFile(String content) {
		// Group 2 of each match is the URL handed to openFile; one "true" or "false" entry per
		// link is recorded from needDown, in document order.
		String regx = "<a class='showurlfileA' id='(\\S+)' href=\"javascript:window.AOS.openFile\\('(.*?)','\\S+'\\);\"(.*?)</a>";
		Pattern r = Pattern.compile(regx);
		Matcher m = r.matcher(content);
		List<String> needDown = new ArrayList<String>();
		while (m.find()) {
			needDown.add( needDown(m.group(2)) ? "true" : "false");
		}
		// Each anchor ending in the fixed open label is visited in order, and the i-th one gets
		// the download label when the i-th entry is true. For example, two links where only the
		// first is missing locally give [true, false], so only the first label is swapped. Labels
		// past the end of the list are kept, because appendTail copies them unchanged.
		r = Pattern.compile(">\u6253\u5f00</a>");
		StringBuffer text = new StringBuffer();
		int i=0;
		m = r.matcher(content);
		while(m.find()){
			if(i < needDown.size() ){
				m.appendReplacement(text, new StringBuilder().append(">").append("true".equals(needDown.get(i))? "\u4e0b\u8f7d" : "\u6253\u5f00").append("</a>").toString());
				i++;
			}
		}
		m.appendTail(text);
		System.out.print("****"+text.toString());
		return text.toString();
	}

	@JavascriptInterface
	@SuppressWarnings("unused")
	public void openFile(final String url, String name) {
		// Page script passes the attachment URL and a URL-encoded name; empty values are ignored,
		// and if decoding fails the name is used still encoded.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name)) {
			return;
		}
		try {
			name  = URLDecoder.decode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final FileItem fi = new FileItem();
		fi.setPath(url);
		fi.setTitle(name);
		fi.setFileType(2);


		// The local path is the base folder plus the decoded name; openFile returns when that path
		// resolves outside the folder, as it would for a name with ../ segments.
		final File localFile = new File(FileUtil.getBasePath(), name);
		if (!isInsideFolder(new File(FileUtil.getBasePath(), "."), localFile)) {
			return;
		}
		// An existing file is opened at once; otherwise the download dialog receives the FileItem,
		// whose file type is 2.
		if (localFile.exists()) {
			FileUtil.openFile(getActivity(), name, localFile);
		} else {
			// Page script reaches this method on the bridge's own thread; the dialog is built on
			// the main thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
			new TwDownloadDialogBuilder(getActivity()).setTitle(R.string.oa_downloading)
					.setData(fi).setFinishListener(new DownloadCallback() {
				@Override
				public void downloadFinish(FileItem fileitem) {
					// rename the downloaded file to the attachment's name
					String path =  fileitem.getPath();
					// The dialog's result is stored under the last path segment of its path;
					// renaming that file to localFile puts it at the path that the exists check
					// above looks for.
					String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
					File localhostfile = new  File(FileUtil.getBasePath(), fileName);
					localhostfile.renameTo(localFile);

					FileUtil.openFile(getActivity(), localFile.getName(),
							localFile);
					// reload so the link labels reflect the downloaded file
					requestDetail();
				}
			}).create().show();
				}
			});
		}
	}


	/**
	 * Resolves both paths to canonical form and walks the file's parents upward, returning true
	 * when one of them equals the folder; the folder itself as the file does not count, and an
	 * IOException gives false.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			File base = folder.getCanonicalFile();
			for (File f = file.getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
				if (f.equals(base)) {
					return true;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean needDown(String url) {

		// The text after the last slash is used as the file name; a URL with no slash is used
		// whole. The result is true when that file is absent from the base folder.
		String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());
		final File localFile = new File(FileUtil.getBasePath(), fileName);
		return !localFile.exists();

	}

	private WebSettings websettings;

	@Override
	public void onDestroy() {
		super.onDestroy();

		// webview is assigned in onCreateView, so this call relies on the view having been
		// created.
		webview.handleDestroy();
	}

}
