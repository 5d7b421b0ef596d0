package cn.com.quarelor.ldbook.util;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Client message ids: time-based (version 1 layout) UUIDs, so ids sort by creation time.
 */
public class TimeBasedUUIDGenerator {

    private static final long GREGORIAN_OFFSET = 0x01B21DD213814000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long NODE = (RANDOM.nextLong() & 0xFFFFFFFFFFFFL) | 0x010000000000L;
    private static long lastTime;
    private static int clockSeq = RANDOM.nextInt(0x3FFF);

    /** The id in its text form (8-4-4-4-12 hex digits). */
    public static synchronized String generateId() {
        long time = System.currentTimeMillis() * 10000 + GREGORIAN_OFFSET;
        if (time <= lastTime) {
            time = lastTime + 1;
        }
        lastTime = time;
        long timeLow = time & 0xFFFFFFFFL;
        long timeMid = (time >>> 32) & 0xFFFFL;
        long timeHi = (time >>> 48) & 0x0FFFL;
        long msb = (timeLow << 32) | (timeMid << 16) | 0x1000L | timeHi;
        long lsb = (0x8000L | (clockSeq & 0x3FFF)) << 48 | NODE;
        return new UUID(msb, lsb).toString();
    }
}
