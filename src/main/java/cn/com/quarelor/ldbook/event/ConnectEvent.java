package cn.com.quarelor.ldbook.event;

/**
 * Asks the push service to connect to the IM server (after its usual checks).
 */
public class ConnectEvent {
}
