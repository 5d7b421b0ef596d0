/*
 * Small stand-in for the okhttputils library (com.zhy.http.okhttp), written for this project.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * A built request, ready to run through OkHttpUtils' client.
 */
public class RequestCall {

    private final OkHttpRequest okHttpRequest;
    private Call call;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    public Call buildCall() {
        Request request = okHttpRequest.generateRequest();
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        return call;
    }

    /**
     * Runs the request asynchronously; a malformed url is reported through callback.onError.
     */
    public void execute(Callback callback) {
        try {
            buildCall();
        } catch (IllegalArgumentException e) {
            Callback cb = callback != null ? callback : Callback.CALLBACK_DEFAULT;
            OkHttpUtils.getInstance().sendFailResultCallback(null, e, cb, okHttpRequest.getId());
            return;
        }
        OkHttpUtils.getInstance().execute(this, callback);
    }

    public Call getCall() {
        return call;
    }

    public OkHttpRequest getOkHttpRequest() {
        return okHttpRequest;
    }
}
