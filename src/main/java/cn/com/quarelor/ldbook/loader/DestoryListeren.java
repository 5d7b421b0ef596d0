package cn.com.quarelor.ldbook.loader;

/**
 * An adapter that holds loaders or listeners and must let go of them when its screen closes.
 */
public interface DestoryListeren {
    void onDestory();
}
