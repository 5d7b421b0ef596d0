package cn.com.quarelor.oa.listener;

import android.view.View;
import android.widget.EditText;

import cn.com.quarelor.oa.widgets.ActionBar;

import com.zhy.http.okhttp.OkHttpUtils;

/**
 * Implemented by the OA host activities so that their fragments can drive the shared action bar.
 */
public interface ActionBarListener {

    void changeTitle(String title);

    void setHomeAction(ActionBar.Action action);

    void openMenu();

    View addRightAction(ActionBar.Action action);

    EditText setSearch(ActionBar.Action action);

    void removeRightActions();

    void addBaclListener(BackListener listener);

    void removeBaclListener();

    void hideActionBar();

    void hideLeftView();

    OkHttpUtils getHttpClient();
}
