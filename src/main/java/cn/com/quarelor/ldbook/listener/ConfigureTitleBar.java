package cn.com.quarelor.ldbook.listener;

import cn.com.quarelor.ldbook.model.BarItem;

/**
 * Implemented by activities whose layout holds the title bar (oa.R.id.action_bar);
 * ActionBarService fills the bar from these three values. null hides the left or right button.
 */
public interface ConfigureTitleBar {

    BarItem getLeft();

    String getBarTitle();

    BarItem getRight();
}
