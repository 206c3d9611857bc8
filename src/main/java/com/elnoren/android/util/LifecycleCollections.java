/*
 * Keeps an item in a caller-owned collection only while a lifecycle owner lives: the item is added
 * at once and removed when the owner reports ON_DESTROY.
 */
package com.elnoren.android.util;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.Collection;

public class LifecycleCollections {
    public static <T> void bindToLifecycle(@NonNull LifecycleOwner owner,
                                           @NonNull Collection<T> collection,
                                           @NonNull T t) {
        // DESTROYED is the only state below INITIALIZED, so an owner that is already destroyed
        // gets neither the add nor an observer.
        if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) {
            collection.add(t);
            owner.getLifecycle().addObserver(
                    (LifecycleEventObserver) (owner1, event) -> {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            collection.remove(t);
                        }
                    }
            );
        }
    }
}
