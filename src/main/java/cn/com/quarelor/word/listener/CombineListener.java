package cn.com.quarelor.word.listener;

import android.graphics.RectF;

import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;

/**
 * The screen's editing chrome around the reader: the tool bar, the text and image editors, the
 * form cell editor and the selection popups.
 */
public interface CombineListener {

    /** Whether the edit frame of a text or image is showing. */
    boolean isShowing();

    /** Commits the text or image in the edit frame to the page and closes the frame. */
    void combine();

    /** Whether an image is being placed, in which case strokes are not drawn. */
    boolean showImage();

    void showMoveView(MoveImage image);

    /** Opens the text editor at screen x, y with the given size; orginXY is the page point. */
    void showText(int x, int y, int width, int height, float[] orginXY, String text);

    /** Opens the editor for an existing text; comment tells whether its comment line was hit. */
    void showEidtText(MoveText text, int left, int top, boolean comment);

    void showEditForm(TrueFormShape.EditRect rect);

    void hideEditForm();

    void showMediaForm(SignDrawShape shape, TrueFormShape.EditRect rect);

    /** Id of the tab of the edit bar now chosen. */
    int currentTabId();

    boolean isClickInput();

    void viewClick(float x, float y);

    /** Shows the edit bar again after a tap on the page. */
    void showBar();

    void refershUndoRedo(boolean isClear);

    void showEditWindow(float x, float y, RectF selectedContentRect);

    void dismissEditWindow();

    void showPasteWindow(float ox, float oy, float x, float y);

    void dismissPasteWindow();

    void removeCheck(int cmd);
}
