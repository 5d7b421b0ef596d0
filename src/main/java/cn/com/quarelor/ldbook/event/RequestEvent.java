package cn.com.quarelor.ldbook.event;

/**
 * Posted after a group administrator was set or removed.
 */
public class RequestEvent {
}
