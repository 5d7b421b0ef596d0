package cn.com.quarelor.oa.widgets;

import android.content.Context;

/**
 * The OA side's name for cn.com.quarelor.ldbook.widget.TwDialogBuilder.
 */
public class TwDialogBuilder extends cn.com.quarelor.ldbook.widget.TwDialogBuilder {

    public TwDialogBuilder(Context context) {
        super(context);
    }
}
