/*
 * Contract for logging an arbitrary object at a given level after a Formatter2 has turned it into
 * text. Each level has a plain form and a WithTag form, and the WithTag form adds a non-null
 * logTag before the nullable tag. BaseLogger's collection, array and map helpers all end up in
 * these methods. Formatter2.map declares its input @NonNull while object here may be null, so an
 * implementation has to handle a null object or formatter before mapping.
 */
package com.elnoren.android.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ObjectLogger {
    /**
     * verbose, debug, error, warn and info each get the same pair of signatures, listed here in no
     * fixed order.
     */
    public  <T> void verboseObjectWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final T object, @Nullable final Formatter2<T> logger2);

    public <T> void verboseObject(@Nullable final String tag, @Nullable final T object, @Nullable Formatter2<T> logger2);

    public <T> void debugObject(@Nullable final String tag, @Nullable final T object, @Nullable Formatter2<T> logger2);

    public <T> void errorObject(@Nullable final String tag, @Nullable final T object, @Nullable Formatter2<T> logger2);

    public <T> void debugObjectWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final T object, @Nullable final Formatter2<T> logger2);

    public <T> void errorObjectWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final T object, @Nullable final Formatter2<T> logger2);

    public <T> void warnObject(@Nullable final String tag, @Nullable final T object, @Nullable Formatter2<T> logger2);

    public <T> void infoObject(@Nullable final String tag, @Nullable final T object, @Nullable Formatter2<T> logger2);

    public <T> void warnObjectWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final T object, @Nullable final Formatter2<T> logger2);

    public <T> void infoObjectWithTag(@NonNull final String logTag, @Nullable final String tag, @Nullable final T object, @Nullable final Formatter2<T> logger2);
}
