/*
 * Lets Cordova plugins in the hosted web fragment start activities and receive their results. The
 * plugin that asked is kept in a single slot, and the next activity result goes to it alone
 * instead of to the fragment. Other results fall through to FragmentHostActivity's routing.
 */
package cn.com.quarelor.oa.activity;

import android.app.Activity;
import android.content.Intent;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import java.util.concurrent.ExecutorService;

/**
 * FragmentHostActivity for fragments holding a CordovaWebView: the activity is the view's
 * CordovaInterface, so plugins run and get activity results.
 */
public class WebFragmentHostActivity extends FragmentHostActivity implements CordovaInterface {

    private CordovaPlugin resultPlugin;

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        resultPlugin = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        resultPlugin = plugin;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        // Plugins share the app-wide executor.
        return MyOAApp.getInstance().getExcutorService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultPlugin != null) {
            CordovaPlugin plugin = resultPlugin;
            // The slot is cleared before the call, so a plugin that starts a new activity from its
            // callback can register itself again.
            resultPlugin = null;
            plugin.onActivityResult(requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
