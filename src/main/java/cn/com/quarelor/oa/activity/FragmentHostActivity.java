/*
 * Hosts one fragment chosen at run time. onCreate instantiates the class named in EXTRA_FRAGMENT
 * by reflection, gives it the EXTRA_ARGS bundle and places it in R.id.frame. Any failure shows a
 * toast and closes the screen.
 */
package cn.com.quarelor.oa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.ActionBar;

/**
 * Generic OA screen: an action bar and one fragment, named by the extra EXTRA_FRAGMENT, with the
 * arguments in EXTRA_ARGS. The action bar's home action goes back.
 */
public class FragmentHostActivity extends BaseActivity {

    public static final String EXTRA_FRAGMENT = "cn.com.quarelor.oa.fragment_class";
    public static final String EXTRA_ARGS = "cn.com.quarelor.oa.fragment_args";

    @Override
    public void initLayout() {
        setContentView(R.layout.oa_fragment_host);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            public String getTitle() {
                return null;
            }

            public String getTitleMsg() {
                return null;
            }

            @Override
            public void performAction(View view) {
                onBackPressed();
            }
        });
        // On recreation the fragment manager restores the fragment itself, so creating another
        // here would stack a second one.
        if (savedInstanceState == null) {
            String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
            try {
                // Each of these throws and lands in the catch: a missing extra, an unknown class,
                // a class without a public no-argument constructor, or one that is not a Fragment.
                Fragment fragment = (Fragment) Class.forName(name).newInstance();
                fragment.setArguments(getIntent().getBundleExtra(EXTRA_ARGS));
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.oa_can_not_open);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        // Requests started from a fragment carry its index in the upper 16 bits and are routed by
        // super. Only requests the activity started itself (upper bits zero) are forwarded here,
        // so the fragment gets each result once.
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
