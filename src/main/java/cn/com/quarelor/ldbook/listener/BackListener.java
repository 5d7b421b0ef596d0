package cn.com.quarelor.ldbook.listener;

/**
 * Told when the host's back button is pressed while registered with addBaclListener.
 */
public interface BackListener {
    void onBackListener();
}
