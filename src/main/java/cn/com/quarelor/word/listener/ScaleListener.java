package cn.com.quarelor.word.listener;

import android.graphics.RectF;

/**
 * What a page view offers to the layers drawn over it: its scale, whether it shows the form, and
 * the edit popups of the selection, which it hands on to the screen.
 */
public interface ScaleListener {

    float getScale();

    boolean isFormPage();

    boolean isCurrent();

    void refershUndoRedo(boolean earseFlag);

    void showEditWindow(float x, float y, RectF selectedContentRect);

    void dismissEditWindow();

    void showPasteWindow(float ox, float oy, float x, float y);

    void dismissPasteWindow();

    void removeCheck(int cmd);
}
