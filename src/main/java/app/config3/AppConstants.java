/*
 * Build-time flags for a release build with debugging off, plus the library package name.
 */
package app.config3;

public final class AppConstants {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.elnoren.library";
    public static final String BUILD_TYPE = "release";
}
