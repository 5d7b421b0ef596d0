package cn.com.quarelor.ldbook.event;

/**
 * Posted after a work-group entry was published, so the work-group lists reload.
 */
public class RefreshWorkEvent {
}
