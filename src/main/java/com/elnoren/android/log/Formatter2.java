/*
 * Converts a non-null value to log text, which may be null.
 */
package com.elnoren.android.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Formatter2<T> {
  @Nullable String map(@NonNull T input);
}
