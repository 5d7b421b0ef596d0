package cn.com.quarelor.ldbook.event;

/**
 * Posted when a face login succeeded.
 */
public class FaceLoginEvent {
}
