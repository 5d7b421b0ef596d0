package cn.com.quarelor.ldbook.event;

/**
 * Posted when the server refuses to create a group.
 */
public class CreateGroupFailedEvent {
}
