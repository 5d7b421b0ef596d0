package com.loopj.android.http;

import android.util.Log;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * okhttputils callback for text replies: the body goes to onResponse(String), which calls
 * onSuccess(String); transport and HTTP errors go to onError(Call, Exception), which calls
 * onFailure(Throwable).
 */
public class MyAsyncHttpResponseHandler extends Callback<String> {

    private static final String TAG = "MyAsyncHttpResponse";

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body().string();
    }

    @Override
    public void onResponse(String response, int id) {
        onResponse(response);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onError(call, e);
    }

    public void onResponse(String response) {
        onSuccess(response);
    }

    public void onError(Call call, Exception e) {
        onFailure(e);
    }

    public void onSuccess(String content) {
    }

    public void onFailure(Throwable throwable) {
        Log.w(TAG, "request failed", throwable);
    }
}
