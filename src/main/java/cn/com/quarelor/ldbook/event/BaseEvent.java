package cn.com.quarelor.ldbook.event;

/**
 * Common base of event classes.
 */
public class BaseEvent {
}
