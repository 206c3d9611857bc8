/*
 * Keeps the app-wide selected main tab id and passes each selection to one listener. getInstance
 * lazily creates the shared instance with double-checked locking on the volatile field.
 * bindLifecycle installs the listener and clears it when its owner is destroyed. selectTab stores
 * the id before notifying, so a listener that reads currentTabId sees the new value.
 */
package com.elnoren.mobile.main.ui;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * 用于切换tab事件
 */
public class MainTabChangeManager {
    public interface OnTabChangedListener {
        void onTabChanged(String tabId);
    }

    //默认选中首页tab
    public String currentTabId = "tabHome";
    public OnTabChangedListener listener;
    public static volatile MainTabChangeManager instance;

    public static MainTabChangeManager getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (MainTabChangeManager.class) {
                if (instance == null) {
                    instance = new MainTabChangeManager();
                }
            }
        }
        return instance;
    }

    public static boolean isHomeTab(String tabId) {
        return "tabHome".equals(tabId);
    }

    public boolean isCurrentTabHome() {
        return isHomeTab(currentTabId);
    }

    public void bindLifecycle(LifecycleOwner owner, OnTabChangedListener listener) {
        // A null or destroyed owner binds nothing, and the listener set earlier stays in place.
        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // On destroy this clears the shared listener field, whichever owner set it last.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    source.getLifecycle().removeObserver(this);
                    MainTabChangeManager.this.listener = null;
                }
            }
        });
        this.listener = listener;
    }

    public void selectTab(String tabId) {
        currentTabId = tabId;
        // Before any binding, or after the owner is destroyed, selectTab only records the id.
        if (listener != null) {
            listener.onTabChanged(tabId);
        }
    }
}
