package cn.com.quarelor.ldbook.event;

/**
 * Posted to the OA pages to (re)load, each time the main screen resumes; type 1 also checks the VPN.
 */
public class OAEvent {
    public int type;

    public OAEvent(int type) {
        this.type = type;
    }
}
