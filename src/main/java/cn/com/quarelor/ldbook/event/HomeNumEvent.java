package cn.com.quarelor.ldbook.event;

/**
 * The number of pending OA tasks, for the badge of the home tab.
 */
public class HomeNumEvent {
    private int count;
    private boolean flag;

    public HomeNumEvent(int count, boolean flag) {
        this.count = count;
        this.flag = flag;
    }

    public int getCount() {
        return count;
    }

    public boolean isFlag() {
        return flag;
    }
}
