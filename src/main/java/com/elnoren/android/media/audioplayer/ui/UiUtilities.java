/*
 * Declares an empty final utility class with no members.
 */
package com.elnoren.android.media.audioplayer.ui;

public final class UiUtilities {
}
