/*
 * Forwards every UploadListener callback to each listener in a HashSet, so equal listeners are
 * held once, nulls are ignored and dispatch order is unspecified. Groups can be nested, and
 * removeListener searches nested groups before this one.
 */
package com.elnoren.mobile.webapp;

import java.util.HashSet;
import java.util.Set;

public class TaskListenerGroup implements UploadListener {
    public Set<UploadListener> listeners = new HashSet<>();


    @Override
    public void onProgress(String id, long existLength, long totalLength) {
        // A callback that adds or removes listeners of this group while it is being notified makes
        // the HashSet iterator throw ConcurrentModificationException.
        for (UploadListener listener : listeners) {
            listener.onProgress(id, existLength, totalLength);
        }
    }

    @Override
    public void onStarted(String id, int statu) {
        for (UploadListener listener : listeners) {
            listener.onStarted(id, statu);
        }
    }

    @Override
    public void onComplete(String id, int statu, String result) {
        for (UploadListener listener : listeners) {
            listener.onComplete(id, statu, result);
        }
    }

    @Override
    public void onStopped(String id, int statu) {
        for (UploadListener listener : listeners) {
            listener.onStopped(id, statu);
        }
    }

    @Override
    public void onFailed(String id, Throwable error, int statu) {
        for (UploadListener listener : listeners) {
            listener.onFailed(id, error, statu);
        }
    }

    public void addListener(UploadListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 移除listener：先在子组中移除，子组中都未找到时才从本组中移除
     *
     * @return 是否移除成功
     */
    public boolean removeListener(UploadListener listener) {
        // Example: this group holds subgroup S and listener L. If S does not contain L, S returns
        // false and L is removed here; if S does contain L, only S loses it.
        boolean sonFind = false;
        for (UploadListener uploadListener : listeners) {
            if (uploadListener instanceof TaskListenerGroup) {
                boolean find = ((TaskListenerGroup) uploadListener).removeListener(listener);
                if (!sonFind) {
                    sonFind = find;
                }
            }
        }
        return sonFind || listeners.remove(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }
}
