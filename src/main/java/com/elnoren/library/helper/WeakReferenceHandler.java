/*
 * A Handler that holds its target weakly and delivers messages to handleMessage(T, Message) only
 * while the target is alive and usable. Sends are refused once the target counts as destroyed. A
 * message arriving after that clears the reference and empties this handler's queue instead of
 * running.
 */
package com.elnoren.library.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.lang.ref.WeakReference;

@NBSInstrumented
public abstract class WeakReferenceHandler<T> extends Handler {

    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
    private final WeakReference<T> mWeakReference;

    public WeakReferenceHandler(T t) {
        super();
        mWeakReference = new WeakReference<>(t);
    }

    public WeakReferenceHandler(T t, Callback callback) {
        super(callback);
        mWeakReference = new WeakReference<>(t);
    }

    public WeakReferenceHandler(T t, Looper looper) {
        super(looper);
        mWeakReference = new WeakReference<>(t);
    }

    public WeakReferenceHandler(T t, Looper looper, Callback callback) {
        super(looper, callback);
        mWeakReference = new WeakReference<>(t);
    }

    private boolean isReferentDestroyed() {
        return isReferentDestroyed(mWeakReference.get());
    }

    /**
     * Null counts as destroyed. An Activity counts when destroyed or finishing; either Fragment
     * type counts when not added or when detached. Any other type counts only once it has been
     * collected.
     */
    public boolean isReferentDestroyed(T t) {
        if (t == null) {
            return true;
        }
        if (t instanceof Activity) {
            Activity activity = (Activity) t;
            // An activity counts as destroyed when it is destroyed or finishing.
            return activity.isDestroyed() || activity.isFinishing();
        }
        if (t instanceof Fragment) {
            Fragment fragment = (Fragment) t;
            return !fragment.isAdded() || fragment.isDetached();
        }
        if (t instanceof android.app.Fragment) {
            android.app.Fragment fragment = (android.app.Fragment) t;
            return !fragment.isAdded() || fragment.isDetached();
        }
        return false;
    }

    public abstract void handleMessage(T t, Message msg);

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (isReferentDestroyed()) {
            // Clearing makes every later check see null. Removing all callbacks and messages keeps
            // anything still queued from running against the dead target.
            mWeakReference.clear();
            removeCallbacksAndMessages(null);
            NBSRunnableInstrumentation.sufRunMethod(this);
            return;
        }
        handleMessage(mWeakReference.get(), msg);
        NBSRunnableInstrumentation.sufRunMethod(this);
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // Checked here because sendMessage, sendMessageDelayed and the post methods all pass
        // through sendMessageAtTime; false reads to callers like a refused enqueue.
        if (isReferentDestroyed()) {
            return false;
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }
}
