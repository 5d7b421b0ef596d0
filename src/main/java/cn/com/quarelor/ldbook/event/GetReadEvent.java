package cn.com.quarelor.ldbook.event;

/**
 * Posted when the work-group has new content to read.
 */
public class GetReadEvent {
}
