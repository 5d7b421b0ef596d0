package cn.com.quarelor.ldbook.event;

/**
 * Posted when the server confirms a change of who may send messages to whom.
 */
public class SendStatusSuccessEvent {
}
