/*
 * Base class that combines the registry and options hooks with empty defaults and opts in to
 * manifest module parsing by returning true.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

public abstract class AbstractGlideModule extends AbstractRegistryGlideModule
        implements OptionsGlideModule {
    public boolean isManifestParsingEnabled() {
        return true;
    }


    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }
}
