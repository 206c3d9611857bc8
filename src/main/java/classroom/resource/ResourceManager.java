package classroom.resource;

import com.elnoren.mobile.IResourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells every registered screen that a resource (a channel, a catalogue) changed elsewhere, e.g.
 * was subscribed, so lists showing it update their state. Runs on the caller's thread.
 */
public class ResourceManager {

    public static final ResourceManager INSTANCE = new ResourceManager();

    public final List<ResourceCallback> observers = new ArrayList<>();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerObserver(ResourceCallback observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregisterObserver(ResourceCallback observer) {
        observers.remove(observer);
    }

    public void notifyChanged(IResourceInfo resource) {
        List<ResourceCallback> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        for (ResourceCallback observer : copy) {
            observer.onResourceSelected(resource);
        }
    }
}
