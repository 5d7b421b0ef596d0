/*
 * Small stand-in for Apache Cordova (3.x API shape), written for this project. It keeps only the
 * members this code base calls.
 */
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * A WebView whose pages reach native plugins: page JavaScript calls
 * _cordovaNative.exec(service, action, callbackId, argsJson) and gets the answer through
 * cordova.callbackFromNative. Plugins are available only when the view's context (or a context it
 * wraps) implements CordovaInterface; otherwise pluginManager stays null.
 */
public class CordovaWebView extends WebView {

    public static final String BRIDGE_NAME = "_cordovaNative";
    private static final int STATUS_OK = 1;
    private static final int STATUS_ERROR = 9;

    public PluginManager pluginManager;
    protected CordovaInterface cordova;

    public CordovaWebView(Context context) {
        super(context);
        setup(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setup(Context context) {
        cordova = findCordova(context);
        getSettings().setJavaScriptEnabled(true);
        if (cordova != null) {
            pluginManager = new PluginManager(this, cordova);
            addJavascriptInterface(new ExposedJsApi(), BRIDGE_NAME);
        }
    }

    private static CordovaInterface findCordova(Context context) {
        while (context != null) {
            if (context instanceof CordovaInterface) {
                return (CordovaInterface) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }

    public CordovaInterface getCordova() {
        return cordova;
    }

    /**
     * Runs a JavaScript statement in the page; safe to call from any thread.
     */
    public void sendJavascript(final String statement) {
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:" + statement);
            }
        });
    }

    /**
     * jsonMessage is a JSON value (already quoted for strings) or null.
     */
    public void sendPluginResult(String callbackId, boolean success, String jsonMessage) {
        sendJavascript("window.cordova&&cordova.callbackFromNative(" + JSONObject.quote(callbackId)
                + "," + success + "," + (success ? STATUS_OK : STATUS_ERROR) + ",["
                + (jsonMessage == null ? "" : jsonMessage) + "],false);");
    }

    public void handlePause(boolean keepRunning) {
        if (pluginManager != null) {
            pluginManager.onPause(keepRunning);
        }
        if (!keepRunning) {
            onPause();
        }
    }

    public void handleResume(boolean keepRunning) {
        onResume();
        if (pluginManager != null) {
            pluginManager.onResume(keepRunning);
        }
    }

    public void handleDestroy() {
        loadUrl("about:blank");
        if (pluginManager != null) {
            pluginManager.onDestroy();
        }
        removeJavascriptInterface(BRIDGE_NAME);
    }

    private class ExposedJsApi {

        @JavascriptInterface
        public String exec(String service, String action, String callbackId, String arguments) {
            if (pluginManager != null) {
                pluginManager.exec(service, action, callbackId, arguments);
            }
            return "";
        }
    }
}
