/*
 * Maps data classes to rewinder factories in an ordered list. find returns the first factory whose
 * registered type equals the requested class or is a supertype of it, or null if none does.
 * registerFirst lets a factory win over every earlier registration, while register leaves earlier
 * ones first.
 */
package app.registry;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.data.DataRewinder.Factory;

public class FactoryRegistry {

  public final List<FactoryEntry<?>> entries = new ArrayList<>();

  public synchronized <T> void register(@NonNull Class<T> dataClass, @NonNull final Factory<T> factory) {
    entries.add(new FactoryEntry<>(dataClass, factory));
  }

  @Nullable
  public synchronized <T> Factory<T> find(@NonNull Class<T> dataClass) {
    for (FactoryEntry<?> entry : entries) {
      if (entry.matches(dataClass)) {
        //noinspection unchecked
        return (Factory<T>) entry.factory;
      }
    }
    return null;
  }

  public synchronized <T> void registerFirst(@NonNull Class<T> dataClass, @NonNull final Factory<T> factory) {
    entries.add(0, new FactoryEntry<>(dataClass, factory));
  }

  public static final class FactoryEntry<T> {
    public final Factory<T> factory;
    public final Class<T> dataType;

    public FactoryEntry(@NonNull Class<T> dataType, @NonNull Factory<T> factory) {
      this.dataType = dataType;
      this.factory = factory;
    }

    /**
     * A factory registered for InputStream matches a request for FileInputStream, but one
     * registered for FileInputStream does not match InputStream.
     */
    public boolean matches(@NonNull Class<?> dataClass) {
      return dataType.isAssignableFrom(dataClass);
    }
  }
}
