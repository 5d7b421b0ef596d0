package cn.com.quarelor.oa.models;

/**
 * Asks the main tab screen (and its settings screens) to close, e.g. after a password change or
 * logout.
 */
public class FinishMainTabEvent {
}
