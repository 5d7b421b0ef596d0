package cn.com.quarelor.ldbook.event;

/**
 * Posted after the application on/off switches change, so the application grids reload.
 */
public class ApplicationEvent {
}
