package cn.com.quarelor.oa.write.activity;

/**
 * Base of the doodle board (DrawActivity): the document screen with one blank page to draw on.
 * The save button finishes the drawing (drawFinish) instead of submitting anything.
 */
public abstract class DrawBaseActivity extends BaseActivity {

    /** Number of pages of the board. */
    protected int total;

    /** The user finished drawing. */
    protected abstract void drawFinish();

    @Override
    public void saveTrue() {
        drawFinish();
    }
}
