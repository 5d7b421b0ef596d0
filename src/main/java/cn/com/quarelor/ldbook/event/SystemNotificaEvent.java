package cn.com.quarelor.ldbook.event;

/**
 * Posted when a new system notice arrives.
 */
public class SystemNotificaEvent {
}
