package com.elnoren.mobile.resource;

import java.util.HashSet;
import java.util.Set;

public class ResourceRefreshNotifier {

    public static final ResourceRefreshNotifier instance = new ResourceRefreshNotifier();
    public Set<RefreshListener> refreshListeners = new HashSet<>();

    public static ResourceRefreshNotifier getInstance() {
        return instance;
    }

    public void addRefreshListener(RefreshListener listener) {
        this.refreshListeners.add(listener);
    }

    public void notifyRefresh() {
        for (RefreshListener l : refreshListeners) {
            if (l != null) {
                l.onRefresh();
            }
        }
    }

    public void removeRefreshListener(RefreshListener listener) {
        this.refreshListeners.remove(listener);
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
