/*
 * Every activity launch passes through navigateToInNewFragment, which sends only the fragment's
 * class name and its argument bundle to ArbitraryFragmentActivity. The overload that takes a title
 * stores it in the bundle under "title", and the shared path then copies that key into the title
 * extra. navigateTo is separate: it swaps a fragment into the current activity's R.id.frame
 * container and adds the change to the back stack.
 */
package cn.com.quarelor.ldbook.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.quarelor.ldbook.ArbitraryFragmentActivity;
import cn.com.quarelor.ntrsj.R;

/**
 * Opens app fragments in ArbitraryFragmentActivity (its title bar), or in place of the fragment
 * shown in R.id.frame.
 */
public class FragmentUtil {

    private FragmentUtil() {
    }

    public static void navigateToInNewFragment(Context context, Class<? extends Fragment> fragment, Bundle args) {
        Intent intent = new Intent(context, ArbitraryFragmentActivity.class);
        intent.putExtra(ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME, fragment.getName());
        if (args != null) {
            intent.putExtra(ArbitraryFragmentActivity.EXTRAS_BUNDLE, args);
            // When the arguments contain a "title" key, its value also becomes the host's title
            // bar text.
            if (args.containsKey("title")) {
                intent.putExtra(ArbitraryFragmentActivity.EXTRAS_TITLE_NAME, args.getString("title"));
            }
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity, such as the application or a service.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void navigateToInNewActivity(Context context, Class<? extends Fragment> fragment, Bundle args) {
        navigateToInNewFragment(context, fragment, args);
    }

    /** Same as navigateToInNewActivity(context, fragment, args), with the host's title bar text. */
    public static void navigateToInNewActivity(Context context, Class<? extends Fragment> fragment, String title, Bundle args) {
        // A non-null args is the caller's own bundle, so the title key is added to it. A "title"
        // already in args wins over the title parameter.
        Bundle b = args != null ? args : new Bundle();
        if (title != null && !b.containsKey("title")) {
            b.putString("title", title);
        }
        navigateToInNewFragment(context, fragment, b);
    }

    /**
     * The back stack entry is named after the fragment class. commitAllowingStateLoss does not
     * throw after the activity has saved its state, but then the change can be lost if the
     * activity is restored.
     */
    public static void navigateTo(FragmentManager manager, Fragment fragment, Bundle args) {
        fragment.setArguments(args);
        manager.beginTransaction()
                .replace(R.id.frame, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }
}
