package cn.com.quarelor.oa.listener;

import cn.com.quarelor.oa.models.MenuItem;

/**
 * Implemented by the fragment of the task centre: told when the drawer opens or closes and when a
 * drawer column is picked.
 */
public interface MenuChangeListener {

    void menuChangeListener(MenuItem item);

    void menuOpen();

    void menuClose();
}
