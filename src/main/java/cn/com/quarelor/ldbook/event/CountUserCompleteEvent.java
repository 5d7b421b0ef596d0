package cn.com.quarelor.ldbook.event;

/**
 * Posted when the per-department user counts in IMCache have been computed.
 */
public class CountUserCompleteEvent {
}
