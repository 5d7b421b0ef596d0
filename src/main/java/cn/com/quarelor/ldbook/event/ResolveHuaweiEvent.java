package cn.com.quarelor.ldbook.event;

/**
 * The Huawei push client could not connect; errCode is the connection result code to resolve.
 */
public class ResolveHuaweiEvent {
    private int errCode;

    public ResolveHuaweiEvent(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
