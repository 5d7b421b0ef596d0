/*
 * Sends a WebView page's file-input request to the system content picker. The three
 * openFileChooser overloads all lead to the three-argument one, and onShowFileChooser serves the
 * newer callback. Each stores its ValueCallback in a public field and then launches the picker
 * through startPicker. When no activity can take the picker intent, the stored callback is cleared
 * so the activity never answers it.
 */
package cn.com.quarelor.oa.widgets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that answers a page's file input with the system picker. The picker is started
 * on the given activity with request code REQUEST_FILE_PICKER; the activity's onActivityResult
 * must hand the chosen Uri to mFilePathCallback (old WebViews) or mFilePathCallbacks and then
 * clear both.
 */
public class OpenFileWebChromeClient extends WebChromeClient {

    /**
     * The request code given to startActivityForResult; onActivityResult compares against it to
     * know that a result came from this picker.
     */
    public static final int REQUEST_FILE_PICKER = 1;

    public ValueCallback<Uri> mFilePathCallback;
    public ValueCallback<Uri[]> mFilePathCallbacks;

    private Activity mContext;

    public OpenFileWebChromeClient(Activity context) {
        this.mContext = context;
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        openFileChooser(filePathCallback, "", "");
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
        openFileChooser(filePathCallback, acceptType, "");
    }

    /**
     * On launch failure the callback is answered with null at once and the field is cleared, so
     * the page is not left waiting and the callback is not answered a second time.
     */
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        mFilePathCallback = filePathCallback;
        if (!startPicker(acceptType)) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        // A request that is still waiting is answered with null before it is replaced, so that
        // earlier callback still gets its one answer.
        if (mFilePathCallbacks != null) {
            mFilePathCallbacks.onReceiveValue(null);
        }
        mFilePathCallbacks = filePathCallback;
        String acceptType = "";
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                && fileChooserParams.getAcceptTypes().length > 0) {
            acceptType = fileChooserParams.getAcceptTypes()[0];
        }
        // Returning false tells the WebView that this client will not call the callback, so the
        // field is cleared and the activity will not answer it too.
        if (!startPicker(acceptType)) {
            mFilePathCallbacks = null;
            return false;
        }
        return true;
    }

    /**
     * Builds an ACTION_GET_CONTENT intent limited to openable content, wraps it in a chooser and
     * starts it for a result. Returns false only when no activity can handle it.
     */
    private boolean startPicker(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        try {
            mContext.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_PICKER);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
