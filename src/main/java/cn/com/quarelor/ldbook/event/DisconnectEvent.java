package cn.com.quarelor.ldbook.event;

/**
 * Asks the push service to close its IM connection.
 */
public class DisconnectEvent {
}
