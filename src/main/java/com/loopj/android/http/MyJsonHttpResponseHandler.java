/*
 * Parses each reply body into a JSON value and dispatches on its type. An object or an array
 * reaches the matching onSuccess. A parse error, a null or empty body, or a bare scalar ends in
 * onFailure, which by default only logs the error.
 */
package com.loopj.android.http;

import android.util.Log;

import com.zhy.http.okhttp.callback.Callback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * okhttputils callback for JSON replies: the body goes to onResponse(String), which parses it
 * and calls onSuccess(JSONObject) or onSuccess(JSONArray); transport errors, HTTP errors and
 * bodies that are not a JSON object or array go to onFailure(Throwable).
 */
public class MyJsonHttpResponseHandler extends Callback<String> {

    private static final String TAG = "MyJsonHttpResponse";
    /**
     * One leading byte order mark is dropped so the tokenizer starts at the first JSON character.
     */
    private static final String UTF8_BOM = "\uFEFF";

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
        // Transport and HTTP errors go straight to onFailure, with no separate hook.
        onFailure(e);
    }

    public void onResponse(String response) {
        Object json;
        try {
            json = parse(response);
        } catch (JSONException e) {
            onFailure(e);
            return;
        }
        if (json instanceof JSONObject) {
            onSuccess((JSONObject) json);
        } else if (json instanceof JSONArray) {
            onSuccess((JSONArray) json);
        } else {
            // Reached when parse returns null for an empty or null body, and when nextValue
            // returns a scalar such as a bare number or string.
            onFailure(new JSONException("Response is not a JSON object or array: " + response));
        }
    }

    /**
     * Empty by default: subclasses override the variant for the reply shape they expect.
     */
    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(JSONArray response) {
    }

    public void onFailure(Throwable throwable) {
        Log.w(TAG, "request failed", throwable);
    }

    /**
     * Trims, drops one mark and trims again. For example, a space, a mark, another space and then
     * {"a":1} becomes {"a":1}; the mark survives the first trim because it is not whitespace.
     */
    private static Object parse(String body) throws JSONException {
        if (body == null) {
            return null;
        }
        String text = body.trim();
        if (text.startsWith(UTF8_BOM)) {
            text = text.substring(1).trim();
        }
        if (text.length() == 0) {
            return null;
        }
        // nextValue returns the first value it reads, and any text after that value is not
        // checked.
        return new JSONTokener(text).nextValue();
    }
}
