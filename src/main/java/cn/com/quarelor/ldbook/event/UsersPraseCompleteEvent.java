package cn.com.quarelor.ldbook.event;

/**
 * Posted when the contacts have been parsed and stored.
 */
public class UsersPraseCompleteEvent {
}
