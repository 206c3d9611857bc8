/*
 * Keeps one shared int state: getInstance returns a single static instance, setState writes under
 * a lock, and the volatile field lets readers see the latest value without taking the lock.
 */
package mirror;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class SyncState {
    public Lock lock=new ReentrantLock();
    public volatile int state;
    public static  SyncState  INSTANCE=new SyncState();
    public static  SyncState getInstance(){
        return INSTANCE;
        
    }
    public void setState(int state) {
        lock.lock();
        this.state=state;
        lock.unlock();
    }
}
