package cn.com.quarelor.word.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.ToolBox;

/**
 * The reader with the magnifier write pad over it.
 */
public class MagnifiterViewGroup extends FrameLayout {

    private MuPDFReaderView readerView;
    private BigerView bigerView;

    public MagnifiterViewGroup(Context context) {
        super(context);
        build(context);
    }

    public MagnifiterViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    private void build(Context context) {
        readerView = new MuPDFReaderView(context);
        addView(readerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        bigerView = new BigerView(context);
        bigerView.setVisibility(View.GONE);
        addView(bigerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Prepares for a document opened in the given file mode (3 is the scribble pad). */
    public void initView(int mode) {
        ToolBox.getInstance().getFileObject().setMode(mode);
        bigerView.setVisibility(View.GONE);
        readerView.initView();
    }

    public MuPDFReaderView getReaderView() {
        return readerView;
    }

    public BigerView getBigerView() {
        return bigerView;
    }

    public ShapesHistory getShapesHistory() {
        return readerView.getCurrentShapes();
    }
}
