package cn.com.quarelor.word.listener;

/**
 * Keeps the magnifier write pad in step with the page under it.
 */
public interface BigMoveListener {

    /** The page is about to move. */
    void readyMove();

    /** The page moved; top and left of the page view. */
    void move(int top, int left);

    /** The page came to rest at top and left. */
    void endMove(int top, int left);

    /** The form inside the page scrolled by dy pixels. */
    void scrollY(int dy);
}
