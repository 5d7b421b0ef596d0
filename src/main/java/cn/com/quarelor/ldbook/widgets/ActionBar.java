package cn.com.quarelor.ldbook.widgets;

/**
 * Holder of the action contract used by ldbook fragments that talk to their host's title bar;
 * an Action here is an action of the title bar widget cn.com.quarelor.ldbook.widget.ActionBar.
 */
public final class ActionBar {

    public interface Action extends cn.com.quarelor.ldbook.widget.ActionBar.Action {
    }

    private ActionBar() {
    }
}
