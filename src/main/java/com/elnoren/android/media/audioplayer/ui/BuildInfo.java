/*
 * Holds fixed build constants for this package: a release build type with debugging off.
 */
package com.elnoren.android.media.audioplayer.ui;

public final class BuildInfo {
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE = "com.elnoren.android.media.audioplayer.ui";
    public static final boolean DEBUG = false;
}
