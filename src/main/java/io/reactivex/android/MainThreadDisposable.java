/*
 * Disposable whose onDispose hook runs on the Android main thread when dispose is called. The
 * atomic flag lets dispose take effect once, so onDispose runs at most once even under repeated or
 * concurrent calls; from another thread the call is posted through the main-thread scheduler.
 * verifyMainThread lets subclasses fail fast when used off the main thread.
 */
package io.reactivex.android;

import android.os.Looper;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MainThreadDisposable implements io.reactivex.disposables.Disposable {
    public final AtomicBoolean disposed = new AtomicBoolean();

    public abstract void onDispose();

    @Override
    public final boolean isDisposed() {
        return this.disposed.get();
    }

    public static void verifyMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().getName());
        }
    }

    @Override
    public final void dispose() {
        // Only the caller that flips false to true continues; later calls return with no effect.
        if (this.disposed.compareAndSet(false, true)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onDispose();
            } else {
                // Posted asynchronously, so isDisposed already returns true before onDispose has
                // actually run.
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        // Instrumentation hooks surround the onDispose call.
                        NBSRunnableInstrumentation.preRunMethod(this);
                        MainThreadDisposable.this.onDispose();
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        }
    }
}
