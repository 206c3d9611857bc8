/*
 * Keeps one volatile int whose writes go through setValue while holding the instance's lock;
 * getInstance hands out the eagerly made shared instance.
 */
package app.state;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LockedValue {
    public static LockedValue instance = new LockedValue();
    public volatile int value;
    public Lock lock;

    public LockedValue() {
        lock = new ReentrantLock();
    }

    public static LockedValue getInstance() {
        return instance;
    }

    public void setValue(int value) {
        lock.lock();
        this.value = value;
        lock.unlock();
    }
}
