/*
 * Holds one shared int that reads see through volatile and writes set through setValue under the
 * instance's lock; getInstance returns the eagerly built instance.
 */
package app.state;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LockedCounter {
    public static LockedCounter instance = new LockedCounter();
    public volatile int value;
    public Lock lock;

    public LockedCounter() {
        lock = new ReentrantLock();
    }

    public static LockedCounter getInstance() {
        return instance;
    }

    public void setValue(int value) {
        lock.lock();
        this.value = value;
        lock.unlock();
    }
}
