/*
 * getInstance returns the single instance created when the class loads.
 */
package app.state;

import java.util.concurrent.locks.ReentrantLock;

public class LockedSingleton {
    public static LockedSingleton instance = new LockedSingleton();

    public LockedSingleton() {
        new ReentrantLock();
    }

    public static LockedSingleton getInstance() {
        return instance;
    }
}
