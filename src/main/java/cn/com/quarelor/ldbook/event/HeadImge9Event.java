package cn.com.quarelor.ldbook.event;

/**
 * Posted after a group avatar was merged again from its member icons.
 */
public class HeadImge9Event {
}
