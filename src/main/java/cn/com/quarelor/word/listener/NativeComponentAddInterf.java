package cn.com.quarelor.word.listener;

import android.view.View;

import cn.com.quarelor.word.shapes.NativeComponent;

/**
 * The screen's part in editing a form field (NativeComponent).
 */
public interface NativeComponentAddInterf {

    /** Opens the screen's own editor for a field of type "true". */
    void showEditDialog(NativeComponent component);

    /** The view the field popups are shown over. */
    View getParentView();

    /** Works out the values of the fields bound to this one ("action#" value formats). */
    void valueFormat(NativeComponent component);

    /** Checks the entered value against the field's verify format. */
    void formatVerify(NativeComponent component);
}
