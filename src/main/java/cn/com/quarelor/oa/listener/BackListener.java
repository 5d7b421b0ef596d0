package cn.com.quarelor.oa.listener;

/**
 * Receives the Back key release while registered with an ActionBarListener.
 */
public interface BackListener {

    void onBackListener();
}
