/*
 * Keeps encoders in an ordered list and returns the first whose registered data class equals the
 * requested class or is a supertype of it. prepend places an entry ahead of all existing ones, and
 * add places it behind them.
 */
package app.registry;

import com.bumptech.glide.load.Encoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class EncoderRegistry {

  public final List<EncoderEntry<?>> entries = new ArrayList<>();

  public synchronized <Z> void add(@NonNull final Class<Z> dataClass,
      @NonNull final Encoder<Z> encoder) {
    entries.add(new EncoderEntry<>(dataClass, encoder));
  }


  @SuppressWarnings("unchecked")
  @Nullable
  public synchronized <Z> Encoder<Z> get(@NonNull Class<Z> dataClass) {
    // Returns null when nothing matches; an entry registered for Object matches every request and
    // hides any entry placed after it.
    final int size = entries.size();
    for (int i = 0; i < size; i++) {
      EncoderEntry<?> entry = entries.get(i);
      if (entry.matches(dataClass)) {
        return (Encoder<Z>) entry.encoder;
      }
    }
    return null;
  }


  public synchronized <Z> void prepend(@NonNull Class<Z> dataClass,
      @NonNull Encoder<Z> encoder) {
    entries.add(0, new EncoderEntry<>(dataClass, encoder));
  }


  public static final class EncoderEntry<T> {
    public final Class<T> dataClass;
    public final Encoder<T> encoder;

    public EncoderEntry(@NonNull Class<T> dataClass, @NonNull Encoder<T> encoder) {
      this.dataClass = dataClass;
      this.encoder = encoder;
    }

    public boolean matches(@NonNull Class<?> dataClass) {
      return this.dataClass.isAssignableFrom(dataClass);
    }
  }
}
