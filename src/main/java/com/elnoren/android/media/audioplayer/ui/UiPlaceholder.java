/*
 * Declares an empty final class that has no members at all.
 */
package com.elnoren.android.media.audioplayer.ui;

public final class UiPlaceholder {
}
