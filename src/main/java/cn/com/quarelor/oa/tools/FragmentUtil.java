/*
 * Opens a fragment either in a new host activity, passing its class name and optional arguments as
 * intent extras, or in the current screen by replacing whatever R.id.frame shows. All three
 * host-activity openers go through start, which differs only in the host class. navigateTo works
 * on a FragmentManager the caller already holds.
 */
package cn.com.quarelor.oa.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.activity.WebFragmentHostActivity;

/**
 * Opens OA fragments: in a new generic screen, in a new screen able to host a CordovaWebView, or
 * in place of the fragment shown in R.id.frame (with back-stack entry).
 */
public class FragmentUtil {

    private FragmentUtil() {
    }

    public static void navigateToInNewActivity(Context context, Class<? extends Fragment> fragment, Bundle args) {
        navigateToInNewActivity(context, fragment.getName(), args);
    }

    public static void navigateToInNewActivity(Context context, String fragmentClassName, Bundle args) {
        start(context, FragmentHostActivity.class, fragmentClassName, args);
    }

    public static void navigateToInWebviewActivity(Context context, Class<? extends Fragment> fragment, Bundle args) {
        start(context, WebFragmentHostActivity.class, fragment.getName(), args);
    }

    /**
     * Arguments are attached before the commit. The back-stack entry is named by the fragment's
     * class name. commitAllowingStateLoss still commits after the host saved its state, but the
     * change can then be lost if that state is restored.
     */
    public static void navigateTo(FragmentManager manager, Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        manager.beginTransaction()
                .setCustomAnimations(R.anim.oa_push_left_in, R.anim.oa_push_left_out,
                        R.anim.oa_push_right_in, R.anim.oa_push_right_out)
                .replace(R.id.frame, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    private static void start(Context context, Class<?> host, String fragmentClassName, Bundle args) {
        Intent intent = new Intent(context, host);
        intent.putExtra(FragmentHostActivity.EXTRA_FRAGMENT, fragmentClassName);
        // With null args the host sees no EXTRA_ARGS extra at all, not an empty Bundle.
        if (args != null) {
            intent.putExtra(FragmentHostActivity.EXTRA_ARGS, args);
        }
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The slide transition can only be overridden on an Activity, and it must follow
        // startActivity to apply to that launch.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
        }
    }
}
