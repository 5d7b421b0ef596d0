package cn.com.quarelor.ldbook.event;

/**
 * Posted to the OA pages to (re)load; type 1 = first start, which also checks the VPN.
 */
public class OAEvent {
    public int type;

    public OAEvent(int type) {
        this.type = type;
    }
}
