package cn.com.quarelor.ldbook.event;

/**
 * Posted when the screen layout changed, so the pad application grid rebuilds.
 */
public class ScreenEvent {
}
