package cn.com.quarelor.ldbook.event;

/**
 * Posted when the own role in a group could not be fetched.
 */
public class GetRoleFailedEvent {
}
