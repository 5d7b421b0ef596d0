package cn.com.quarelor.ldbook.event;

/**
 * Posted when a group announcement arrives, so the announcements are requested again.
 */
public class NotifyEvent {
}
