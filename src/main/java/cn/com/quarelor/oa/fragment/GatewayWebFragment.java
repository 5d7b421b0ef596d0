/*
 * Shows a web page with its own title, back and close controls, hiding the activity's action bar
 * and routing hardware back through the activity's ActionBarListener. Links stay in this WebView
 * only when their parameters include target=self; any other link opens another instance in a new
 * activity. After each page loads, filterUrl reads the parameters Utils.URLRequest parses from the
 * URL to set the right-hand menu, title and close button. Downloads are handed to any app that can
 * view the URL.
 */
package cn.com.quarelor.oa.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.listener.ActionBarListener;
import cn.com.quarelor.oa.listener.BackListener;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.OpenFileWebChromeClient;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class GatewayWebFragment extends Fragment {
	private WebView webView;
	private OpenFileWebChromeClient mOpenFileWebChromeClient;
	private TextView rightView,closeView,titleView;
	private ImageView backView;

	/**
	 * A no-op unless the host activity implements ActionBarListener.
	 */
	public void addBackListener(BackListener l){
		if(getActivity()!=null&&getActivity() instanceof ActionBarListener){
			((ActionBarListener) getActivity()).addBaclListener(l);
		}
	}
	public void removeBackListener(){
		if(getActivity()!=null&&getActivity() instanceof ActionBarListener){
			((ActionBarListener) getActivity()).removeBaclListener();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity's layout must contain R.id.actionBar here, since its view is hidden
		// without a null check.
		getActivity().findViewById(R.id.actionBar).setVisibility(View.GONE);
		addBackListener(new BackListener() {
			@Override
			public void onBackListener() {
				goback();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.getway_webview, container, false);
		webView = (WebView) rootView.findViewById(R.id.webview);
		initWebView();
		if(getArguments()!=null){
			webView.loadUrl(getArguments().getString("url",""));
		}
		closeView = (TextView) rootView.findViewById(R.id.but_close);
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		rightView = (TextView) rootView.findViewById(R.id.btn_right);
		titleView = (TextView) rootView.findViewById(R.id.title);
		backView = (ImageView) rootView.findViewById(R.id.back);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});
		return rootView;
	}
	
	/**
	 * Steps back through web history first and finishes the activity only at the first page; both
	 * the back icon and hardware back use it.
	 */
	private void goback() {
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			getActivity().finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		removeBackListener();
	}
	
	private void initWebView() {
		webView.setWebViewClient(new WebViewClient() {
			// Returns true in both branches, so the WebView never navigates by itself:
			// "...?target=self" is loaded explicitly in place, while no target or any other value
			// opens a new screen.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Map<String,String> param = Utils.URLRequest(url);
				if(param.containsKey("target")&&"self".equals(param.get("target"))){
					view.loadUrl(url);
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					FragmentUtil.navigateToInNewActivity(getActivity(), GatewayWebFragment.class, bundle);
				}
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Updates the title bar from every finished page's URL.
				filterUrl(url);
			};

			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
			}
		});
		mOpenFileWebChromeClient = new OpenFileWebChromeClient(getActivity());
		webView.setWebChromeClient(mOpenFileWebChromeClient);
		webView.setDownloadListener(new MyWebViewDownLoadListener());
		WebSettings websettings = webView.getSettings();
		websettings.setBuiltInZoomControls(true);
		websettings.setDefaultZoom(ZoomDensity.FAR);
		websettings.setSupportZoom(true);
		websettings.setUseWideViewPort(true);
		websettings.setJavaScriptEnabled(true);
		websettings.setTextZoom(100);
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Zoom controls stay enabled but their on-screen buttons are hidden, through a Utils
		// helper chosen by SDK level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Utils.setZoomControlGoneX(webView.getSettings(), false);
		} else {
			Utils.setZoomControlGone(webView);
		}
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// When no installed app handles the URL, the download is dropped without feedback.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app can open this download.
			}
		}
	}
	private boolean filterUrl(String url){
		boolean show = true;
		Map<String,String> param = Utils.URLRequest(url);
		// The menu is built only when menu_title1 exists; then every key starting with menu_title
		// pairs with the menu_url of the same suffix, e.g. menu_title2=Send with menu_url2.
		if(param.containsKey("menu_title1")){
			show = false;
			final List<MenuItem> items = new ArrayList<MenuItem>();
			for(Entry<String, String> values:param.entrySet()){
				// Items follow the map's iteration order, and a title without a matching url gets
				// a null link.
				if(values.getKey().startsWith("menu_title")){
					MenuItem item = new MenuItem();
					item.setTitle(values.getValue());
					item.setLinkUrl(param.get(String.format("menu_url%s", values.getKey().replace("menu_title", ""))));
					items.add(item);
				}
			}
			if(items.size()>0){
				// One item puts its title on the right button; more show "更多", which opens a list
				// dialog of all titles.
				if(items.size()==1){
					rightView.setText(items.get(0).getTitle());
					rightView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							openLink(items.get(0).getLinkUrl());
						}
					});
				}else{
					rightView.setText("更多");
					rightView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String[] ss = new String[items.size()] ;
							for(int i = 0;i<items.size();i++){
								ss[i] = items.get(i).getTitle();
							}
							new TwDialogBuilder(getActivity()).setItems(ss, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialogInterface, int which) {
									openLink(items.get(which).getLinkUrl());
								}
							}).create().show();;
						}
					});
				}
			}
		}
		
		if(param.containsKey("moduletitle")){
			titleView.setText(param.get("moduletitle"));
		}
		// type=close shows the close button, any other type hides it, and a missing type leaves it
		// unchanged.
		if(param.containsKey("type")){
			if("close".equals(param.get("type"))){
				closeView.setVisibility(View.VISIBLE);
			}else{
				closeView.setVisibility(View.GONE);
			}
		}
		// false when a menu was found, true otherwise.
		return show;
	}
	/**
	 * Each menu link opens in a new instance rather than in this WebView.
	 */
	private void openLink(String linkUrl) {
		Bundle bundle = new Bundle();
		bundle.putString("url", linkUrl);
		FragmentUtil.navigateToInNewActivity(getActivity(), GatewayWebFragment.class, bundle);
	}
}
