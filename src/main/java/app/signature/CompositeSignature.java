/*
 * Glide cache key made from a name, a long version and an int code, and two keys are equal only
 * when all three match. A null name is stored as an empty string, so equals, hashCode and the
 * digest never see null.
 */
package app.signature;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

public class CompositeSignature implements Key {

    @NonNull
    public final String name;
    public final long version;
    public final int code;

    public CompositeSignature(@Nullable String name, long version, int code) {
        this.name = name == null ? "" : name;
        this.version = version;
        this.code = code;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Writes 12 bytes, 8 for version and then 4 for code in big-endian order, before the name
        // bytes. Changing this order changes every disk cache key.
        messageDigest.update(ByteBuffer.allocate(12).putLong(version).putInt(code).array());
        messageDigest.update(name.getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CompositeSignature that = (CompositeSignature) o;
        if (version != that.version) return false;
        if (code != that.code) return false;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        // Folds the high and low 32 bits of version together so both halves affect the hash.
        result = 31 * result + (int) (version ^ (version >>> 32));
        result = 31 * result + code;
        return result;
    }

}
