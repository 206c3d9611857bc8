/*
 * Predicate deciding whether a UriFile, possibly null, is kept.
 */
package com.elnoren.files;

import androidx.annotation.Nullable;

public interface UriFileFilter {
    boolean accept(@Nullable UriFile uriFile);
}
