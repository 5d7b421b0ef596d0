package cn.com.quarelor.ldbook.event;

/**
 * Posted when the server confirms a push setting change.
 */
public class SetPushStateSuccessEvent {
}
