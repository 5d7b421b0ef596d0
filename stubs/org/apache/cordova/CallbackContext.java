/*
 * Small stand-in for Apache Cordova (3.x API shape), written for this project. It keeps only the
 * members this code base calls.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers one cordova.exec call. The first success or error finishes it; later calls are ignored.
 */
public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void success() {
        send(true, null);
    }

    public void success(String message) {
        send(true, message == null ? null : JSONObject.quote(message));
    }

    public void success(JSONObject message) {
        send(true, message == null ? null : message.toString());
    }

    public void success(JSONArray message) {
        send(true, message == null ? null : message.toString());
    }

    public void success(int message) {
        send(true, String.valueOf(message));
    }

    public void error(String message) {
        send(false, message == null ? null : JSONObject.quote(message));
    }

    public void error(JSONObject message) {
        send(false, message == null ? null : message.toString());
    }

    private synchronized void send(boolean success, String jsonMessage) {
        if (finished) {
            return;
        }
        finished = true;
        if (webView != null && callbackId != null) {
            webView.sendPluginResult(callbackId, success, jsonMessage);
        }
    }
}
