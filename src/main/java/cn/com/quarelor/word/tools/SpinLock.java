package cn.com.quarelor.word.tools;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A reentrant spin lock: the owning thread may lock again, and must unlock as often.
 */
public class SpinLock {

    private final AtomicReference<Thread> owner = new AtomicReference<Thread>();
    private int count;

    public void lock() {
        Thread current = Thread.currentThread();
        if (owner.get() == current) {
            count++;
            return;
        }
        while (!owner.compareAndSet(null, current)) {
            Thread.yield();
        }
        count = 1;
    }

    public void unlock() {
        Thread current = Thread.currentThread();
        if (owner.get() != current) {
            return;
        }
        count--;
        if (count <= 0) {
            count = 0;
            owner.compareAndSet(current, null);
        }
    }

    /** Releases the lock whoever holds it. */
    public void clear() {
        count = 0;
        owner.set(null);
    }
}
