/*
 * Reports the state of an audio/video connection request between two users. The four values are
 * set once by the constructor, with no checks.
 */
package cn.com.quarelor.ldbook.event;

/**
 * State of an audio/video connection request.
 */
public class RecvAVConnectStateEvent {
    private String szSrcUserID;
    private String szDstUserID;
    /**
     * Integer flag passed in by the sender and stored unchanged; nothing here checks its range.
     */
    private int avFlag;
    /**
     * Integer state stored as given; any meaning given to its values is decided by the code that
     * reads it.
     */
    private int avConnectState;

    public RecvAVConnectStateEvent(String szSrcUserID, String szDstUserID, int avFlag, int avConnectState) {
        this.szSrcUserID = szSrcUserID;
        this.szDstUserID = szDstUserID;
        this.avFlag = avFlag;
        this.avConnectState = avConnectState;
    }

    public String getSzSrcUserID() {
        return szSrcUserID;
    }

    public String getSzDstUserID() {
        return szDstUserID;
    }

    public int getAvFlag() {
        return avFlag;
    }

    public int getAvConnectState() {
        return avConnectState;
    }
}
