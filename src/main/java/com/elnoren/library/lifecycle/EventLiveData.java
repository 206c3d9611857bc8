/*
 * setValue bumps version before passing the value on, and each observer is registered as a wrapper
 * that remembers the version at registration and forwards only values set later. wrappers maps the
 * caller's observer to the wrapper LiveData actually holds, so removeObserver can find it.
 */
package com.elnoren.library.lifecycle;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * A LiveData channel for events: an observer gets only the values posted after it started
 * observing, not the last value posted before (which a plain LiveData would replay).
 */
public class EventLiveData<T> extends MutableLiveData<T> {

    public final String key;
    public int version;
    public final Map<Observer<? super T>, Observer<T>> wrappers = new HashMap<>();

    public EventLiveData(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public void setValue(T value) {
        // MutableLiveData's postValue ends in setValue on the main thread, so posted values are
        // counted too.
        version++;
        super.setValue(value);
    }

    public final Observer<T> wrap(final Observer<? super T> observer) {
        Observer<T> wrapper = new Observer<T>() {
            // Captured once when wrap runs: if version is 3 then, only values from the fourth
            // setValue on reach the observer.
            final int startVersion = version;

            @Override
            public void onChanged(T t) {
                if (version > startVersion) {
                    observer.onChanged(t);
                }
            }
        };
        // Wrapping the same observer again replaces its map entry, so removeObserver then finds
        // only the newer wrapper.
        wrappers.put(observer, wrapper);
        return wrapper;
    }

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        super.observe(owner, wrap(observer));
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        super.observeForever(wrap(observer));
    }

    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        Observer<T> wrapper = wrappers.remove(observer);
        super.removeObserver(wrapper != null ? wrapper : observer);
    }
}
