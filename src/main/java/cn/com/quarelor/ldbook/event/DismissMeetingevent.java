package cn.com.quarelor.ldbook.event;

/**
 * Posted when a meeting was dismissed.
 */
public class DismissMeetingevent {
}
