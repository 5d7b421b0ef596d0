/*
 * Declares what the host screen and the page layers can ask of the document reader. It covers
 * registering the magnifier, page-change and editing-chrome listeners, drawing, replacing and
 * undoing shapes, form and media editing, and reading or setting the background bitmap. Behaviour
 * lies entirely with the class that implements it.
 */
package cn.com.quarelor.word.listener;

import android.graphics.Bitmap;

import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.view.BigerView;

import java.util.List;

/**
 * What the screen and the page layers may ask of the document reader.
 */
public interface ReaderViewListener {

    void setTmpSignId(String tmpSignId);

    ShapesHistory getCurrentShapes();

    /**
     * Receives readyMove, move, endMove and scrollY calls so the magnifier pad follows the page.
     */
    void setBigerRearListener(BigMoveListener bigerRearListener);

    /**
     * The listener is told the shown page counted from 1.
     */
    void setPageChangeListener(PageChangeListener pageChangeListener);

    /**
     * The editing chrome that shows the text, image and form editors and the selection popups.
     */
    void setCombineListener(CombineListener combineListener);

    void cleanDraw();

    void drawText(MoveText text);

    void drawText(TextShape text);

    void drawImage(MoveImage image);

    void replaceImage(MoveImage image, MoveImage oldImage);

    void refershView(boolean showFlag, boolean bgNeedFlag);

    void refersh();

    void changeViewModel(C.Mode mode);

    void initView();

    void findForm();

    void refershTrueForm();

    void signTime(String time);

    boolean undo();

    boolean isNeedDeletePageUndo();

    boolean undoMove();

    boolean reDo();

    Bitmap[] currentBackgroundBitmap();

    float[] getSourceXY(float x, float y);

    void prepareAddNew();

    void refreshAll();

    void showDistanct();

    float getScale();

    /**
     * Same signature as CombineListener.refershUndoRedo.
     */
    void refershUndoRedo(boolean isClear);

    boolean disenableUndo();

    boolean disenableRedo();

    /**
     * Declares Exception, so callers must catch or pass it on.
     */
    Shape getCopy(Shape oriShape, String username) throws Exception;

    NativeComponent existTrue();

    void close();

    void handleShape(TrueFormShape.EditRect selectedRect, List<TrueFormShape.BaseForm> mediaForm, BigerView bigerView,
            int mtop, String username, String rolekey);

    void addMedia(String mediaType, String content, TrueFormShape.EditRect selectedRect, String username);

    void removeMedia(SignDrawShape signDrawShape, TrueFormShape.EditRect selectedRect);

    void autoMove();

    TrueFormShape.EditRect findSingleForm();

    /**
     * Same signature as CombineListener.removeCheck.
     */
    void removeCheck(int cmd);

    Bitmap getBitmap();

    void setBitmap(Bitmap bitmap);

    void bigLayoutEnd();
}
