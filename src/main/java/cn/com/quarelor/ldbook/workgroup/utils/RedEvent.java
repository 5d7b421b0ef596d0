package cn.com.quarelor.ldbook.workgroup.utils;

/**
 * Posted when the server pushes new work-group content.
 */
public class RedEvent {
}
