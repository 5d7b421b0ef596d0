package cn.com.quarelor.ldbook.event;

/**
 * Posted once the online user list has been loaded into the online cache.
 */
public class UserNotifyEvent {
}
