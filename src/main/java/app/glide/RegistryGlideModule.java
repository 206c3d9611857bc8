/*
 * Callback given the context, the Glide instance and its Registry so components can be registered.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

@Deprecated
public interface RegistryGlideModule {
    void registerComponents(@NonNull Context context, @NonNull Glide glide,
            @NonNull Registry registry);
}
