package cn.com.quarelor.ldbook.event;

/**
 * Posted when system or follow notices were read; type 1 = a single notice was opened.
 */
public class IsReadEvent {
    public int type;
}
