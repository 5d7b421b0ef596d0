package cn.com.quarelor.ldbook.event;

/**
 * Posted after a contact label was edited.
 */
public class LabelEditEvent {
}
