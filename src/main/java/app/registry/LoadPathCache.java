/*
 * Caches LoadPath objects by a data, resource and transcode class triple, with map access
 * synchronized on the map. put stores EMPTY_PATH in place of null, so a combination known to have
 * no path can be told apart through isEmptyPath from one never cached, for which get returns null.
 * get borrows a shared key through obtainKey and hands it back after the lookup.
 */
package app.registry;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import com.bumptech.glide.util.MultiClassKey;

public class LoadPathCache {

  // Stored for class combinations that have no load path.
  public static final LoadPath<?, ?, ?> EMPTY_PATH;

  static {
    // Built with Object for all three classes and one DecodePath that has no decoders; within this
    // class it is used only as the no-path marker.
    LoadPath<Object, Object, Object> path = new LoadPath<>(
        Object.class,
        Object.class,
        Object.class,
        Collections.singletonList(new DecodePath<>(Object.class, Object.class,
            Object.class, Collections.emptyList(), UnitTranscoder.get(), null)),
        null
    );
    EMPTY_PATH = path;
  }

  public final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> cache = new ArrayMap<>();

  public final AtomicReference<MultiClassKey> reusableKey = new AtomicReference<>();

  @SuppressWarnings("unchecked")
  @Nullable
  public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(
      Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
    MultiClassKey key = obtainKey(dataClass, resourceClass, transcodeClass);
    final LoadPath<?, ?, ?> result;
    synchronized (cache) {
      result = cache.get(key);
    }
    // The key is returned for reuse after the lookup; stored entries always use the fresh keys
    // made in put, never this shared one.
    reusableKey.set(key);
    return (LoadPath<Data, TResource, Transcode>) result;
  }

  // Reuses one key instance for lookups instead of allocating a new one each time.
  public final MultiClassKey obtainKey(Class<?> dataClass, Class<?> resourceClass,
      Class<?> transcodeClass) {
    MultiClassKey key = reusableKey.getAndSet(null);
    if (key == null) {
      key = new MultiClassKey();
    }
    key.set(dataClass, resourceClass, transcodeClass);
    return key;
  }

  public boolean isEmptyPath(@Nullable LoadPath<?, ?, ?> path) {
    // Calling equals on EMPTY_PATH lets a null path be passed without a separate null check.
    return EMPTY_PATH.equals(path);
  }

  public void put(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass,
      @Nullable LoadPath<?, ?, ?> path) {
    synchronized (cache) {
      cache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass), path == null ? EMPTY_PATH : path);
    }
  }
}
