package cn.com.quarelor.word.listener;

import android.os.Handler;

import org.json.JSONObject;

/**
 * The screen that hosts the page views: it owns the document data the pages are built from.
 */
public interface AttachListener {

    /** Key of this screen's shape cache in ToolBox. */
    String getHashId();

    /** Key of the hand-over data of the screen that opened the document. */
    String getCallHashId();

    ReaderViewListener getReadListener();

    Handler getHandler();

    /** The document's annotation JSON ("truepaper"), never null. */
    JSONObject getTrueString();

    /** The form definition: the native fields, or for flexible forms the form page JSON. */
    String getFormString();

    /** The values of a flexible form. */
    String getFormDataString();

    int getTaskType();

    /** JSON array text of {userId, sort}, used to order the opinions. */
    String getEmpListString();

    /** Index of the page shown now. */
    int currentPage();

    /** Called once a page has its layers, so that the screen can lay its movable items on it. */
    void addInitMoveImage();
}
