package cn.com.quarelor.ldbook.event;

/**
 * The number of pending OA items, for the badge of the OA tab.
 */
public class LYGShowMumEvent {
    private int count;

    public LYGShowMumEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
