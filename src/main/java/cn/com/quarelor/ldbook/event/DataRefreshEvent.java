package cn.com.quarelor.ldbook.event;

/**
 * Posted when the work-group page must reload; urlAvatar is the new avatar URL, type 1 = colours
 * changed.
 */
public class DataRefreshEvent {
    public String urlAvatar;
    public int type;
}
