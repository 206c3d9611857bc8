/*
 * Gives code that is not an activity or fragment its own LifecycleOwner whose state is moved by
 * hand. Observers registered on getLifecycle follow the mark calls, and each mark method skips the
 * call when the registry is already in that state.
 */
package com.elnoren.mobile.resource.home;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

public class HomeStateHelper implements LifecycleOwner {
    public LifecycleRegistry registry;

    public HomeStateHelper() {
        registry = new LifecycleRegistry(this);
        // Starts in INITIALIZED, so isInitialized returns true until a mark method runs.
        registry.markState(Lifecycle.State.INITIALIZED);
    }

    public void markDestroyed() {
     // Any exception from moving the registry is printed and swallowed, leaving the previous state
     // in place.
     try{
         if(getLifecycle().getCurrentState()!=Lifecycle.State.DESTROYED){
             registry.markState(Lifecycle.State.DESTROYED);
         }
     }catch(Exception e){
         e.printStackTrace();
     }
    }

    public boolean isInitialized() {
        return getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED;
    }

    public boolean isResumed() {
        return getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
    }

    public void markCreated() {
        if(getLifecycle().getCurrentState()!=Lifecycle.State.CREATED) {
            registry.markState(Lifecycle.State.CREATED);
        }
    }

    public void markResumed() {
        if(getLifecycle().getCurrentState()!=Lifecycle.State.RESUMED) {
            registry.markState(Lifecycle.State.RESUMED);
        }
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
