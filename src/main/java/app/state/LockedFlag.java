/*
 * Shares one volatile int across threads; setValue writes it under a per-instance lock, and
 * getInstance returns the single eagerly created instance.
 */
package app.state;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LockedFlag {
    public static LockedFlag instance = new LockedFlag();
    public volatile int value;
    public Lock lock;

    public LockedFlag() {
        lock = new ReentrantLock();
    }

    public static LockedFlag getInstance() {
        return instance;
    }

    public void setValue(int value) {
        lock.lock();
        this.value = value;
        lock.unlock();
    }
}
