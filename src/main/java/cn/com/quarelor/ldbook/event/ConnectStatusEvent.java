package cn.com.quarelor.ldbook.event;

/**
 * State of the IM connection, with an optional text to show.
 */
public class ConnectStatusEvent {
    public enum ConnectStatus {
        NO_NETWORK, RECEIVING, NOMAL
    }

    private ConnectStatus status;
    private String msg;

    public ConnectStatusEvent(ConnectStatus status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public ConnectStatus getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
