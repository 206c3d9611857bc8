/*
 * Final class that declares no fields, methods or constructors, so it holds no state.
 */
package com.elnoren.android.media.audioplayer;

public final class AudioFocusHelper {
}
