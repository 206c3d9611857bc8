/*
 * Fixed build settings for a release build, with debug turned off.
 */
package app.htmleditor;

public final class AppConstants {

    public static final String APPLICATION_ID = "com.elnoren.libhtmleditor";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;
}
