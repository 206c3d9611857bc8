/*
 * Holds resource decoders grouped in named buckets and answers lookups by scanning buckets in
 * bucketOrder, then each bucket's entries in list order, so earlier buckets and entries come first
 * in results. append and prepend add to a bucket, creating it and adding its id to the end of the
 * order when it is new. setBucketOrder moves the given ids to the front. All public methods
 * synchronize on the registry instance.
 */
package app.registry;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.load.ResourceDecoder;

public class DecoderRegistry {

  public final List<String> bucketOrder = new ArrayList<>();
  public final Map<String, List<DecoderEntry<?, ?>>> buckets = new HashMap<>();

  /**
   * Appending puts the decoder last within its bucket, behind every decoder already there.
   */
  public synchronized <T, R> void append(@NonNull String bucketId, @NonNull ResourceDecoder<T, R> decoder,
      @NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
    List<DecoderEntry<?, ?>> entryList = getOrCreateBucket(bucketId);
    entryList.add(new DecoderEntry<>(dataClass, resourceClass, decoder));
  }

  @NonNull
  public synchronized <T, R> List<ResourceDecoder<T, R>> getDecoders(@NonNull Class<T> dataClass,
      @NonNull Class<R> resourceClass) {
    List<ResourceDecoder<T, R>> result = new ArrayList<>();
    for (String bucketId : bucketOrder) {
      List<DecoderEntry<?, ?>> bucket = buckets.get(bucketId);
      // A bucket id can appear in the order without an entry list, for example after
      // setBucketOrder names an id never used; such ids are skipped.
      if (bucket == null) {
        continue;
      }
      for (DecoderEntry<?, ?> entry : bucket) {
        if (entry.matches(dataClass, resourceClass)) {
          //noinspection unchecked
          result.add((ResourceDecoder<T, R>) entry.decoder);
        }
      }
    }
    return result;
  }

  @NonNull
  public final synchronized List<DecoderEntry<?, ?>> getOrCreateBucket(@NonNull String bucketId) {
    // The contains check keeps each bucket id in the order only once, however many decoders are
    // added to it.
    if (!bucketOrder.contains(bucketId)) {
      bucketOrder.add(bucketId);
    }
    List<DecoderEntry<?, ?>> bucket = buckets.get(bucketId);
    if (bucket == null) {
      bucket = new ArrayList<>();
      buckets.put(bucketId, bucket);
    }
    return bucket;
  }

  @NonNull
  public synchronized <T, R> List<Class<R>> getResourceClasses(
      @NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
    List<Class<R>> result = new ArrayList<>();
    for (String bucketId : bucketOrder) {
      List<DecoderEntry<?, ?>> bucket = buckets.get(bucketId);
      if (bucket == null) {
        continue;
      }
      for (DecoderEntry<?, ?> entry : bucket) {
        // Duplicates are dropped, so two matching decoders that both produce the same resource
        // class add that class once, at the position of the first.
        if (entry.matches(dataClass, resourceClass) && !result.contains(entry.resourceClass)) {
          //noinspection unchecked
          result.add((Class<R>) entry.resourceClass);
        }
      }
    }
    return result;
  }

  public synchronized <T, R> void prepend(@NonNull String bucketId, @NonNull ResourceDecoder<T, R> decoder,
      @NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
    List<DecoderEntry<?, ?>> entryList = getOrCreateBucket(bucketId);
    // Index 0 gives the new decoder top priority within its bucket, though earlier buckets still
    // come first.
    entryList.add(0, new DecoderEntry<>(dataClass, resourceClass, decoder));
  }

  /**
   * With the old order a, b, c and a priority list of c, x, the result is c, x, a, b; x has no
   * bucket until something is added to it.
   */
  public synchronized void setBucketOrder(@NonNull List<String> priorityList) {
    List<String> oldBucketIds = new ArrayList<>(bucketOrder);
    bucketOrder.clear();
    for (String id : priorityList) {
      bucketOrder.add(id);
    }
    for (String id : oldBucketIds) {
      if (!priorityList.contains(id)) {
        bucketOrder.add(id);
      }
    }
  }

  public static class DecoderEntry<T, R> {
    public final ResourceDecoder<T, R> decoder;
    public final Class<T> dataClass;
    public final Class<R> resourceClass;

    public DecoderEntry(@NonNull Class<T> dataClass, @NonNull Class<R> resourceClass,
        ResourceDecoder<T, R> decoder) {
      this.dataClass = dataClass;
      this.resourceClass = resourceClass;
      this.decoder = decoder;
    }

    /**
     * The stored data class must equal the requested one or be a supertype of it, and the
     * requested resource class must equal the stored one or be a supertype of it. An
     * InputStream-to-Bitmap entry matches a request for FileInputStream and Object.
     */
    public boolean matches(
        @NonNull Class<?> dataClass, @NonNull Class<?> resourceClass) {
      return this.dataClass.isAssignableFrom(dataClass) && resourceClass.isAssignableFrom(
          this.resourceClass);
    }
  }
}
