package cn.com.quarelor.ldbook.event;

/**
 * Posted when a group was handed over to a new creator.
 */
public class GroupTransferEvnet {
}
