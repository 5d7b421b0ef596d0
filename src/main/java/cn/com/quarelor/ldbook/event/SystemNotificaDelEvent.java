package cn.com.quarelor.ldbook.event;

/**
 * Posted when all system notices were deleted.
 */
public class SystemNotificaDelEvent {
}
