/* Small stand-in for the app's loopj text handler (package http), written for this project. */
package http;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * loopj text reply handler: subclasses override onSuccess/onFailure and call super, which logs
 * the exchange.
 */
public class MyAsyncHttpResponseHandler extends TextHttpResponseHandler {
    private static final String TAG = "MyAsyncHttpResponse";

    public MyAsyncHttpResponseHandler() {
        super("UTF-8");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Log.d(TAG, "success " + statusCode + ": " + responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.w(TAG, "failure " + statusCode + ": " + responseString, throwable);
    }
}
