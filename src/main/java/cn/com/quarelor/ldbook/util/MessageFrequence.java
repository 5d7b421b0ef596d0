package cn.com.quarelor.ldbook.util;

import java.util.LinkedList;

/**
 * Send rate limit: at most MAX messages within WINDOW ms.
 */
public class MessageFrequence {

    private static final int MAX = 5;
    private static final long WINDOW = 3000;
    private static MessageFrequence instance;

    private final LinkedList<Long> clicks = new LinkedList<Long>();

    public static synchronized MessageFrequence getInstance() {
        if (instance == null) {
            instance = new MessageFrequence();
        }
        return instance;
    }

    /** Records a send at time; false when that send exceeds the limit. */
    public synchronized boolean btnClick(long time) {
        while (!clicks.isEmpty() && time - clicks.getFirst() > WINDOW) {
            clicks.removeFirst();
        }
        clicks.addLast(time);
        return clicks.size() <= MAX;
    }

    public synchronized void clearQueue() {
        clicks.clear();
    }
}
