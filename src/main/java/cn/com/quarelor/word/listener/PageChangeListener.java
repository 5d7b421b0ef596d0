package cn.com.quarelor.word.listener;

public interface PageChangeListener {

    /** The page shown now, counted from 1. */
    void change(int page);
}
