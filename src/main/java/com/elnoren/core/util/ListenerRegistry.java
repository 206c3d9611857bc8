/*
 * Keeps a set of EventListener2 objects and delivers each event to every enabled one under a
 * read-write lock. Entries are keyed by wrappers whose equality follows the wrapped listener, so
 * registering an equal listener twice reuses one entry. Deactivation only marks an entry disabled.
 * dispatch() skips marked entries and sets needsCleanup, and after releasing its read lock it
 * calls removeMarked() to delete them under the write lock.
 */
package com.elnoren.core.util;

import com.elnoren.android.log.LogFacade;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 事件监听器的注册。
 * 
 * @param <E>
 *            the type of your listener
 */
public abstract class ListenerRegistry<E extends EventListener2> {

    /**
     * Wrapper whose equality and hash delegate to its listener; it also carries the disabled mark.
     */
    public class ListenerEntry {
        public E listener;
        public boolean disabled;

        public ListenerEntry(E listener) {
            this.listener = listener;
        }

        @Override
        public boolean equals(Object o) {
            E another = ((ListenerEntry)o).listener;
            return another == listener || listener.equals(another);
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }
    }

    public static final String TAG = "a";

    public ListenerRegistry() {
        entries = new HashMap<ListenerEntry, ListenerEntry>();
        probe = new ListenerEntry(null);
    }

    public void activateListener(E newEl) {
        writeLock.lock();
        try {
            ListenerEntry newOne;
            // 忽略相同的
            synchronized (probe) {
                // One probe entry is shared, and deactivateListener() uses it while holding only
                // the read lock, so every lookup also locks on the probe itself.
                probe.listener = newEl;
                newOne = entries.get(probe);
            }
            // A matching entry, even one marked disabled but not yet purged, is re-enabled instead
            // of being added again.
            if (newOne != null)
                newOne.disabled = false;
            else
                entries.put(newOne = newEntry(newEl), newOne);

        } finally {
            writeLock.unlock();
        }
    }

    public final ListenerEntry newEntry(E el) {
        return new ListenerEntry(el);
    }

    /**
     * Listeners must not call activateListener() from onEvent(): the write lock cannot be taken
     * while the same thread holds the read lock, so that call would block.
     */
    public void dispatch(int event, Object... args) {
        readLock.lock();
        try {
            ListenerEntry entry = null;
            for (Iterator<ListenerEntry> it = entries.keySet().iterator(); it.hasNext();) {
                entry = it.next();
                // A throwing listener is logged, and the loop goes on to the remaining entries.
                try {
                    if (!entry.disabled)
                        entry.listener.onEvent(event, args);
                    else
                        needsCleanup = true;

                } catch (Exception e) {
                    LogFacade.createWriter().e(TAG, null, e);
                }
            }
        } finally {
            readLock.unlock();
        }
        // 由于是在锁外面调用，并不是线程不安全的
        if (needsCleanup)
            removeMarked();
    }

    public final void removeMarked() {
        writeLock.lock();
        try {
            // 二次判断
            if (!needsCleanup)
                return;

            // Removes every disabled entry; a deactivated listener stays in the map until some
            // dispatch() runs into it.
            for (Iterator<ListenerEntry> it = entries.keySet().iterator(); it.hasNext();)
                if (it.next().disabled)
                    it.remove();

            needsCleanup = false;
        } finally {
            writeLock.unlock();
        }
    }

    public void deactivateListener(E newEl) {
        // Takes only the read lock because it just flips the flag on an existing entry; an unknown
        // listener is ignored.
        readLock.lock();
        try {
            ListenerEntry oldOne;
            synchronized (probe) {
                probe.listener = newEl;
                oldOne = entries.get(probe);
            }
            if (oldOne != null)
                oldOne.disabled = true;

        } finally {
            readLock.unlock();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName()).append("@").append(hashCode());
        sb.append("@size:").append(entries.size()).append("@");
        sb.append("[");
        for (ListenerEntry entry : entries.keySet())
            sb.append("(" + entry.listener + "," + entry.disabled + "),");
        sb.append("]");
        return sb.toString();
    }

    public final HashMap<ListenerEntry, ListenerEntry> entries;
    public final ListenerEntry probe;

    /**
     * volatile, so a flag set by one dispatching thread is seen by other threads that hold only
     * the read lock.
     */
    public volatile boolean needsCleanup = false;

    public final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    public final Lock readLock = lock.readLock(), writeLock = lock.writeLock();

}
