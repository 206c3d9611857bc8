/*
 * Keeps one process-wide registry of fragments and forwards reload, refresh-on-resume, config
 * change and recent-use sync events to those that are WebAppViewerFragment instances. Each
 * registered fragment removes itself on ON_DESTROY through a lifecycle observer. Every notify loop
 * also drops entries that are null, not added, detached or of another type.
 */
package com.elnoren.mobile.webapp.ui;

import android.annotation.SuppressLint;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewerUtil {

    /**
     * The shared instance is created eagerly. Because fragments is a HashSet, registering the same
     * fragment twice keeps one entry.
     */
    public static WebViewerUtil instance = new WebViewerUtil();
    public Set<Fragment> fragments;

    public WebViewerUtil() {
        fragments = new HashSet<>();
    }

    public static WebViewerUtil getInstance() {
        return instance;
    }

    @SuppressLint("RestrictedApi")
    public void register(final Fragment fragment) {
        fragments.add(fragment);
        fragment.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    fragments.remove(fragment);
                }
            }
        });
    }

    /**
     * Always produces {"status":1} for notifySyncRecentUse.
     */
    public final String createStatusJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void notifyFragmentsReload() {
        // Removes stale entries through the iterator, so pruning during the loop does not throw a
        // ConcurrentModificationException.
        for (Iterator<Fragment> iterator = fragments.iterator() ; iterator.hasNext();) {
            Fragment fragment = iterator.next();
            if (fragment == null || !fragment.isAdded() || fragment.isDetached() || !WebAppViewerFragment.class.isInstance(fragment)) {
                iterator.remove();
                continue;
            }
            ((WebAppViewerFragment) fragment).reloadPage();
        }
    }

    public void unregister(Fragment fragment) {
        fragments.remove(fragment);
    }

    public void notifyRefresh() {
        // Mode 0 is the default start mode passed on to each fragment.
        notifyRefreshMode(0);
    }

    public void notifyRefreshMode(int startMode) {
        for (Iterator<Fragment> iterator = fragments.iterator() ; iterator.hasNext();) {
            Fragment fragment = iterator.next();
            if (fragment == null || !fragment.isAdded() || fragment.isDetached() || !WebAppViewerFragment.class.isInstance(fragment)) {
                iterator.remove();
                continue;
            }
            ((WebAppViewerFragment) fragment).setRefreshOnResume(true,startMode);
        }
    }

    public void notifyTypeChanged(int type) {
        for (Iterator<Fragment> iterator = fragments.iterator() ; iterator.hasNext();) {
            Fragment fragment = iterator.next();
            if (fragment == null || !fragment.isAdded() || fragment.isDetached() || !WebAppViewerFragment.class.isInstance(fragment)) {
                iterator.remove();
                continue;
            }
            ((WebAppViewerFragment) fragment).setConfigRefresh(true,type);
        }
    }

    public void notifySyncRecentUse() {
        for (Iterator<Fragment> iterator = fragments.iterator() ; iterator.hasNext();) {
            Fragment fragment = iterator.next();
            if (fragment == null || !fragment.isAdded() || fragment.isDetached() || !WebAppViewerFragment.class.isInstance(fragment)) {
                iterator.remove();
                continue;
            }
            ((WebAppViewerFragment) fragment).sendJsEvent("CLIENT_SYNC_RECENT_USE", createStatusJson());
        }
    }
}
