package cn.com.quarelor.ldbook.event;

/**
 * Posted when the IM department tree has been loaded.
 */
public class IMDepartEvent {
}
