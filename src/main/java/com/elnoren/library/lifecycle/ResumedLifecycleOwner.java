/*
 * Provides one shared LifecycleOwner whose lifecycle is set to RESUMED when it is built. Any later
 * markState call with another state is ignored, so observers bound to it stay active. The nested
 * holder class creates the instance on the first getInstance call.
 */
package com.elnoren.library.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class ResumedLifecycleOwner implements LifecycleOwner {

    public static ResumedLifecycleOwner getInstance() {
        return Holder.INSTANCE;
    }

    public LifecycleRegistry lifecycleRegistry;

    private ResumedLifecycleOwner() {
        // Only RESUMED is accepted, so the lifecycle never leaves the resumed state
        lifecycleRegistry = new LifecycleRegistry(this) {
            @Override
            public void markState(@NonNull State state) {
                if (state == State.RESUMED) {
                    super.markState(state);
                }
            }
        };

        // RESUMED passes the filter in the overridden markState, so this call moves the registry
        // straight to the resumed state.
        lifecycleRegistry.markState(Lifecycle.State.RESUMED);
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public static class Holder {
        /**
         * The JVM initializes this field when Holder is first accessed, so the instance is built
         * lazily and only once.
         */
        public static final ResumedLifecycleOwner INSTANCE = new ResumedLifecycleOwner();
    }
}
