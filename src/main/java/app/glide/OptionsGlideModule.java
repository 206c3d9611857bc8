/*
 * Callback that receives a GlideBuilder to adjust options for the given context.
 */
package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;

@Deprecated
public interface OptionsGlideModule {
    void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder);
}
