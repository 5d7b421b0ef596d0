package cn.com.quarelor.ldbook.event;

/**
 * Posted when the server confirms that a message was added to the favourites.
 */
public class CollectionEvent {
}
