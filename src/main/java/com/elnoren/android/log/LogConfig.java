/*
 * Fixed build constants: debugging off, the library's tag and the build type name.
 */
package com.elnoren.android.log;

public final class LogConfig {
    public static final boolean DEBUG = false;
    public static final String TAG = "com.elnoren.android.log";
    public static final String BUILD_TYPE = "release";
}
