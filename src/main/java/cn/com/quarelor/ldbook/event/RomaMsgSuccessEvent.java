package cn.com.quarelor.ldbook.event;

/**
 * Roamed history arrived for the open chat; flag is true for the first page of the session.
 */
public class RomaMsgSuccessEvent {
    private boolean flag;
    private int size;
    private int total;

    public RomaMsgSuccessEvent(boolean flag, int size, int total) {
        this.flag = flag;
        this.size = size;
        this.total = total;
    }

    public boolean isFlag() {
        return flag;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }
}
