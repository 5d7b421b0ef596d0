package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The upload/download bar of a file message row (same drawing as the OA module's bar).
 */
public class LineProgress extends cn.com.quarelor.oa.widgets.LineProgress {

    public LineProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LineProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineProgress(Context context) {
        super(context);
    }
}
