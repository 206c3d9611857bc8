/*
 * Caches lists of classes keyed by a triple of classes in a MultiClassKey, with every map access
 * synchronized on the map. get borrows a single shared key from an AtomicReference to avoid an
 * allocation per lookup, while put always stores a fresh key.
 */
package app.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.util.MultiClassKey;

public class ClassListCache {
  public final AtomicReference<MultiClassKey> reusableKey = new AtomicReference<>();

  public final ArrayMap<MultiClassKey, List<Class<?>>> cache = new ArrayMap<>();

  public void clear() {
    synchronized (cache) {
      cache.clear();
    }
  }

  @Nullable
  public List<Class<?>> get(
      @NonNull Class<?> resourceClass,
      @NonNull Class<?> dataClass,
      @NonNull Class<?> transcodeClass
  ) {
    List<Class<?>> classes;
    // getAndSet(null) hands the shared key to one thread at a time; a concurrent caller finds null
    // and allocates its own key.
    MultiClassKey key = reusableKey.getAndSet(null);
    if (key == null) {
      key = new MultiClassKey(resourceClass, dataClass, transcodeClass);
    } else {
      key.set(resourceClass, dataClass, transcodeClass);
    }
    synchronized (cache) {
      classes = cache.get(key);
    }
    // The borrowed key goes back for reuse; it is never stored in the map, so changing it later
    // cannot corrupt entries.
    reusableKey.set(key);
    return classes;
  }

  public void put(
      @NonNull Class<?> resourceClass,
      @NonNull Class<?> dataClass,
      @NonNull Class<?> transcodeClasses,
      @NonNull List<Class<?>> transformationClasses
  ) {
    synchronized (cache) {
      cache.put(new MultiClassKey(resourceClass, dataClass, transcodeClasses), transformationClasses);
    }
  }
}
