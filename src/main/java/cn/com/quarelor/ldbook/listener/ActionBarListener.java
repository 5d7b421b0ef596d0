package cn.com.quarelor.ldbook.listener;

import android.view.View;
import android.widget.EditText;

import cn.com.quarelor.ldbook.widget.ActionBar;

/**
 * Implemented by an activity whose title bar its fragments may change.
 */
public interface ActionBarListener {

    void changeTitle(String title);

    void setHomeAction(ActionBar.Action action);

    View addRightAction(ActionBar.Action action);

    void openMenu();

    void removeRightActions();

    /** Turns the bar into a search field and returns it. */
    EditText setSearch(ActionBar.Action action);

    void addBaclListener(BackListener listener);

    void removeBaclListener();
}
