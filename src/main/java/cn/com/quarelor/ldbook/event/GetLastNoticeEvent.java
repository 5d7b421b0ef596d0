package cn.com.quarelor.ldbook.event;

/**
 * Posted when the latest notices have been stored locally.
 */
public class GetLastNoticeEvent {
}
