package cn.com.quarelor.ldbook.event;

/**
 * Posted when system notices were cleared or a batch of them deleted on the server.
 */
public class ClearnSystemEvent {
}
