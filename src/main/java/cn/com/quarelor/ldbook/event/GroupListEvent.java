package cn.com.quarelor.ldbook.event;

/**
 * Posted when the local group list changed.
 */
public class GroupListEvent {
}
