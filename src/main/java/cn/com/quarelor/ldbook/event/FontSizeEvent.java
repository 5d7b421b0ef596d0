package cn.com.quarelor.ldbook.event;

/**
 * Posted after the font size setting changed.
 */
public class FontSizeEvent {
}
