/*
 * Base for fragments that drive their host activity's action bar. Most helpers pass the call on to
 * the activity when it implements ActionBarListener and do nothing otherwise. The base also keeps
 * an optional loading indicator, which must be set through initLoadImg before showLoadImg or
 * dismissLoadImg have any effect. It can also build a floating circular menu: showCircleMenu
 * creates it and hideCircleMenu, which onBackPressed calls, closes and detaches it.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.listener.ActionBarListener;
import cn.com.quarelor.ldbook.listener.BackListener;
import cn.com.quarelor.ldbook.widget.ActionBar;
import cn.com.quarelor.ntrsj.R;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import pl.droidsonroids.gif.GifDrawable;

public class BaseFragment extends Fragment {
    protected FloatingActionButton rightLowerButton;
    protected FloatingActionMenu floatingMenu;

    public void changeTitle(String title) {
        // With no activity attached, or an activity without ActionBarListener, the title stays
        // unchanged; the similar helpers below follow the same rule.
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).changeTitle(title);
        }
    }

    public void setHomeAction(ActionBar.Action action) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).setHomeAction(action);
        }
    }

    public void addRightAction(ActionBar.Action action) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).addRightAction(action);
        }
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
     * Ends the host activity and plays the slide-right transition in place of the default one.
     */
    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    }

    /**
     * The floating menu is closed and detached before the activity handles back, so it does not
     * stay on screen after the fragment leaves.
     */
    public void onBackPressed() {
        if (getActivity() != null) {
            hideCircleMenu();
            getActivity().onBackPressed();

        }
    }

    public void showToast(String msg) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msg) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the search field from the host, or null when the host cannot provide one, so callers
     * must check for null.
     */
    public EditText setSearchAction(ActionBar.Action action) {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            return ((ActionBarListener) getActivity()).setSearch(action);
        }
        return null;
    }


    private TextView loadView;

    /**
     * Tries an animated GIF drawable above the text first; if that throws, the same resource is
     * set as a plain drawable. Either way the view is stored and shown at once.
     */
    public void initLoadImg(TextView loadView) {
        try {
            this.loadView = loadView;
            GifDrawable gifDrawable = new GifDrawable(getResources(), R.drawable.loading);
            loadView.setCompoundDrawablesWithIntrinsicBounds(null, gifDrawable, null, null);
        } catch (Exception e) {
            loadView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loading, 0, 0);
        }
        showLoadImg();
    }

    public void showLoadImg() {
        if (loadView != null)
            loadView.setVisibility(View.VISIBLE);
    }

    public void dismissLoadImg() {
        if (loadView != null)
            loadView.setVisibility(View.GONE);
    }

    /**
     * Each call builds a new button and menu and replaces the references held in the fields.
     */
    public void showCircleMenu() {
        ImageView fabIconNew = new ImageView(getActivity());
        fabIconNew.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_new));

        rightLowerButton = new FloatingActionButton.Builder(getActivity())
                .setContentView(fabIconNew)
                .build();

        SubActionButton.Builder rLSubBuilder = new SubActionButton.Builder(getActivity());
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is boxed as an Integer and unboxed here. Only tag 1, the home icon,
                // acts: it calls finish(). Tags 0 and 2 fall through to default and do nothing.
                int id = (int) v.getTag();
                switch (id) {
                    case 1:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        TextView rlIcon1 = new TextView(getActivity());
        rlIcon1.setTag(2);
        rlIcon1.setOnClickListener(listener);
        TextView rlIcon2 = new TextView(getActivity());
        rlIcon2.setOnClickListener(listener);
        rlIcon2.setTag(1);
        TextView rlIcon3 = new TextView(getActivity());
        rlIcon3.setOnClickListener(listener);
        rlIcon3.setTag(0);
        rlIcon1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_menu_fav, 0, 0);
        rlIcon1.setText(R.string.favorite_icon);
        rlIcon2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_home, 0, 0);
        rlIcon2.setText(R.string.index_icon);
        rlIcon3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_todo, 0, 0);
        rlIcon3.setText(R.string.needtodo_icon);

        // The sub-buttons are added in order: favorite (tag 2), home (tag 1), to-do (tag 0).
        floatingMenu = new FloatingActionMenu.Builder(getActivity())
                .addSubActionView(rLSubBuilder.setContentView(rlIcon1).build())
                .addSubActionView(rLSubBuilder.setContentView(rlIcon2).build())
                .addSubActionView(rLSubBuilder.setContentView(rlIcon3).build())
                .attachTo(rightLowerButton)
                .build();
        floatingMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {

            }

            @Override
            public void onMenuClosed(FloatingActionMenu menu) {

            }
        });
    }

    public void hideCircleMenu() {
        // Does nothing until showCircleMenu has built the button. An open menu is closed with
        // animation before the button is removed from the screen.
        if (rightLowerButton != null) {
            if (floatingMenu.isOpen())
                floatingMenu.close(true);
            rightLowerButton.detach();
        }
    }

    /**
     * 添加返回监听
     *
     * @param listener
     */
    public void addBaclListener(BackListener listener) {
        // Registers a listener with the host activity that implements ActionBarListener;
        // removeBaclListener takes it off again.
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).addBaclListener(listener);
        }
    }

    public void removeBaclListener() {
        if (getActivity() != null && getActivity() instanceof ActionBarListener) {
            ((ActionBarListener) getActivity()).removeBaclListener();
        }
    }
}
