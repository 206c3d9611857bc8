/*
 * Process-wide registry of verification callbacks, plus a flag that openVerifyUrl checks to skip
 * new pages while it is set. Callbacks are added per lifecycle owner and removed when that owner
 * is destroyed, when unregistered, or after dispatchAndClear notifies them all.
 */
package com.elnoren.mobile.study.course;

import androidx.annotation.MainThread;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.CopyOnWriteArraySet;

public class VerificationHelper {

    public boolean verifying;
    public static volatile VerificationHelper instance;
    /**
     * Copy-on-write lets dispatchAndClear iterate over a snapshot, so a callback that unregisters
     * itself during dispatch causes no ConcurrentModificationException; being a set, each callback
     * is held once.
     */
    public CopyOnWriteArraySet<VerificationCallback> callbacks = new CopyOnWriteArraySet<>();

    public static VerificationHelper getInstance() {
        if (instance == null) {
            synchronized (VerificationHelper.class) {
                if (instance == null) {
                    instance = new VerificationHelper();
                }
            }
        }
        return instance;
    }

    public void registerCallback(LifecycleOwner owner, VerificationCallback callback) {
        // A destroyed owner never sends ON_DESTROY again, so its callback would never be removed;
        // such registrations are refused.
        if (owner == null || callback == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        callbacks.add(callback);
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    callbacks.remove(callback);
                }
            }
        });
    }

    public void unregisterCallback(VerificationCallback callback) {
        callbacks.remove(callback);
    }

    public boolean getVerifying() {
        return verifying;
    }

    public void setVerifying(boolean verifying) {
        this.verifying = verifying;
    }

    @MainThread
    public void dispatchAndClear() {
        for (VerificationCallback callback : callbacks) {
            callback.onVerificationDone();
        }
        callbacks.clear();
    }

    public void clearCallbacks() {
        callbacks.clear();
    }
}
