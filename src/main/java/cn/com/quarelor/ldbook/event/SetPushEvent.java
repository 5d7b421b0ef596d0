package cn.com.quarelor.ldbook.event;

/**
 * A push setting switch was toggled: the row and its new state (1 on, 0 off).
 */
public class SetPushEvent {
    private int position;
    private int state;

    public SetPushEvent(int position, int state) {
        this.position = position;
        this.state = state;
    }

    public int getPosition() {
        return position;
    }

    public int getState() {
        return state;
    }
}
