package cn.com.quarelor.ldbook.event;

/**
 * Asks the push service to send these request bytes on the IM connection.
 */
public class SendDataEvent {
    private byte[] data;

    public SendDataEvent(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
