/*
 * Hosts a single WebView with JavaScript and DOM storage turned on, wrapped in the app's titled
 * frame, and loads the intent's url if one is given. Its client keeps link navigation inside the
 * same view. onKeyDown routes Back into the page history, and onDestroy releases the view.
 */
package cn.com.quarelor.ldbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.quarelor.ldbook.util.TitledScreen;

/**
 * Web page of a server application (extras "url", "title"), e.g. the meeting sign-in page.
 * Links stay inside the page; Back steps back through its history first.
 */
public class NewAppWebViewActivity extends Activity {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode scales pages laid out for wider screens down
        // to the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps it in this WebView instead of
                // handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        String title = getIntent().getStringExtra("title");
        setContentView(TitledScreen.wrap(this, title == null ? "" : title, webView));
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // With no page history left, Back falls through to normal handling and closes the screen.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so its page stops running together with
        // the screen.
        webView.destroy();
        super.onDestroy();
    }
}
