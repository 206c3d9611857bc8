/*
 * Wraps one non-null object as a Glide key. Equality and hash come from the wrapped object, while
 * the disk digest uses its toString text.
 */
package app.signature;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

/**
 * A basic ObjectKey containing a single Object. The object's toString() method is used to generate
 * the key digest.
 */
public final class ObjectKey implements Key {
    public final Object key;

    public ObjectKey(@NonNull Object key) {
        // Rejecting null here lets equals, hashCode and updateDiskCacheKey use key without null
        // checks.
        this.key = Preconditions.checkNotNull(key);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest digest) {
        digest.update(key.toString().getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        // Only another ObjectKey can be equal. A bare object is never equal to an ObjectKey that
        // wraps an equal object.
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" + "object=" + key + '}';
    }
}
