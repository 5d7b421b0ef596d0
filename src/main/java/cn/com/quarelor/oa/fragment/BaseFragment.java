/*
 * Gives fragments helpers that pass action-bar, back-listener and HTTP-client requests on to the
 * host activity when it implements ActionBarListener, and otherwise do nothing or return null. It
 * also runs a loading indicator: initLoadImg stores a TextView and puts an animated GIF on it, and
 * showLoadImg and dismissLoadImg switch its visibility. showCircleMenu builds a floating button
 * with a circular menu of two or three shortcuts and keeps both in fields, which hideCircleMenu
 * later closes and detaches. onBackPressed calls hideCircleMenu before handing back to the
 * activity. Most helpers check getActivity() first, so they can be called while the fragment is
 * detached.
 */
package cn.com.quarelor.oa.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.TaskCenterActivity;
import cn.com.quarelor.oa.listener.ActionBarListener;
import cn.com.quarelor.oa.listener.BackListener;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;
import com.zhy.http.okhttp.OkHttpUtils;

import pl.droidsonroids.gif.GifDrawable;

public class BaseFragment extends Fragment {

    /**
     * Stays null until initLoadImg runs, so showLoadImg and dismissLoadImg have no effect before
     * that call.
     */
    protected TextView       loadView;
    /**
     * Set in the same call as rightLowerButton. hideCircleMenu checks only rightLowerButton and
     * relies on this field being set whenever that one is.
     */
    protected FloatingActionMenu      floatingMenu;
    protected FloatingActionButton     rightLowerButton;

    public void changeTitle(String title) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).changeTitle(title);
        }
    }

    public void setHomeAction(ActionBar.Action action) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).setHomeAction(action);
        }
    }

    public void hideLeftView() {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).hideLeftView();
        }
    }

    /**
     * Returns the view the host creates for the action, or null when there is no ActionBarListener
     * host, so callers must check for null.
     */
    public View addRightAction(ActionBar.Action action) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            return ((ActionBarListener) getActivity()).addRightAction(action);
        }
        return null;
    }

    public void openMenu() {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).openMenu();
        }
    }

    public void removeRightActions() {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).removeRightActions();
        }
    }

    /**
     * Closes the whole host activity, not just this fragment. The transition call comes right
     * after finish so the slide-right exit animation is used.
     */
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.oa_push_right_in, R.anim.oa_push_right_out);
        }
    }

    /**
     * Removes the floating button and any open menu before the activity handles back.
     */
    public void onBackPressed() {
        if (getActivity() != null) {
            hideCircleMenu();
            getActivity().onBackPressed();
        }
    }

    public void showToast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes a string resource id, where the other overload takes literal text.
     */
    public void showToast(int msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the search field the host provides, or null when there is no ActionBarListener host.
     */
    public EditText setSearchAction(ActionBar.Action action) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            return ((ActionBarListener) getActivity()).setSearch(action);
        }
        return null;
    }

    /**
     * The view is stored before decoding, so show and dismiss still work if the GIF cannot be
     * built. Any exception falls back to the same resource id drawn as a static drawable, and the
     * indicator is then made visible.
     */
    public void initLoadImg(TextView loadView) {
        try {
            this.loadView = loadView;
            GifDrawable gifDrawable = new GifDrawable(getResources(),
                    MyOAApp.getInstance().getDrawableId());
            loadView.setCompoundDrawablesWithIntrinsicBounds(null, gifDrawable, null, null);
        } catch (Exception e) {
            loadView.setCompoundDrawablesWithIntrinsicBounds(0,
                    MyOAApp.getInstance().getDrawableId(), 0, 0);
        }
        showLoadImg();
    }

    public void showLoadImg() {
        if (loadView != null) {
            loadView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoadImg() {
        if (loadView != null) {
            loadView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call creates a new button and menu and overwrites both fields, so hideCircleMenu acts
     * only on the most recent pair.
     */
    public void showCircleMenu() {

        ImageView fabIconNew = new ImageView(getActivity());
        fabIconNew.setImageDrawable(getResources().getDrawable(R.drawable.oa_ic_action_new));
        rightLowerButton = new FloatingActionButton.Builder(getActivity()).setContentView(fabIconNew).build();

        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(getActivity());
        // One listener serves every icon and switches on the Integer tag: 0 opens
        // TaskCenterActivity, 1 finishes the host, and 2 opens TaskCenterActivity with tabIndex 3.
        // Every icon must carry an Integer tag or the cast fails.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = (Integer) v.getTag();
                switch (id) {
                case 0:
                    Intent intent;
                    intent = new Intent(getActivity(), TaskCenterActivity.class);
                    startActivity(intent);
                    // Slides in from the left, the opposite of the slide-right used by finish.
                    getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                    break;
                case 1:
                    finish();
                    break;
                case 2:
                    intent = new Intent(getActivity(), TaskCenterActivity.class);
                    intent.putExtra("tabIndex", 3);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
                    break;

                default:
                    break;
                }
            }
        };
        // Tags do not follow creation order: rlIcon1 (favourites) is 2, rlIcon2 (home) is 1 and
        // rlIcon3 (to-do) is 0. The switch above depends on these values.
        TextView rlIcon1 = new TextView(getActivity());
        rlIcon1.setTag(2);
        rlIcon1.setOnClickListener(listener);
        TextView rlIcon2 = new TextView(getActivity());
        rlIcon2.setOnClickListener(listener);
        rlIcon2.setTag(1);
        TextView rlIcon3 = new TextView(getActivity());
        rlIcon3.setOnClickListener(listener);
        rlIcon3.setTag(0);

        rlIcon1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.oa_icon_menu_fav, 0, 0);
        rlIcon1.setText(getString(R.string.oa_fav));
        rlIcon2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.oa_icon_home, 0, 0);
        rlIcon2.setText(getString(R.string.oa_index));
        rlIcon3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.oa_icon_todo, 0, 0);
        rlIcon3.setText(getString(R.string.oa_todo));

        // When FAV_FALG() returns 0, the favourites icon is left out and only home and to-do are
        // added; otherwise all three are. The same sub-button builder is reused, with
        // setContentView swapping its content before each build.
        if(Constant.FAV_FALG() == 0) {
            floatingMenu = new FloatingActionMenu.Builder(getActivity())
            .addSubActionView(rLSubBuilder.setContentView(rlIcon2).build())
            .addSubActionView(rLSubBuilder.setContentView(rlIcon3).build())
            .attachTo(rightLowerButton)
            .build();
        }else {
            floatingMenu = new FloatingActionMenu.Builder(getActivity())
            .addSubActionView(rLSubBuilder.setContentView(rlIcon1).build())
            .addSubActionView(rLSubBuilder.setContentView(rlIcon2).build())
            .addSubActionView(rLSubBuilder.setContentView(rlIcon3).build())
            .attachTo(rightLowerButton)
            .build();
        }

      // Rotates the plus icon from 0 to 45 degrees on open and from 45 to 0 on close. Setting the
      // rotation first fixes the starting angle even if an earlier animation was cut short.
      floatingMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                fabIconNew.setRotation(0);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);
                animation.start();
            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {
                fabIconNew.setRotation(45);
                PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabIconNew, pvhR);
                animation.start();
            }
        });


    }

    /**
     * An open menu is closed with animation before the button is detached. Nothing happens if
     * showCircleMenu was never called.
     */
    public void hideCircleMenu() {
        if(rightLowerButton != null) {
            if(floatingMenu.isOpen()) {
                floatingMenu.close(true);
            }
            rightLowerButton.detach();
        }
    }

    /**
     * Returns null when the fragment is detached; otherwise returns the host's client, cast to
     * ActionBarListener.
     */
    public OkHttpUtils getHttpClient() {
        return getActivity() != null ? ((ActionBarListener) getActivity()).getHttpClient() : null;
    }

    /**
     * Registers a back listener with the host; the matching removeBaclListener takes no argument.
     */
    public void addBaclListener(BackListener listener) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).addBaclListener(listener);
        }
    }

    public void removeBaclListener() {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).removeBaclListener();
        }
    }

    public void hideActionBar() {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).hideActionBar();
        }
    }
}
