/*
 * Compile-time constants: debugging switched off, a release build type and the library's package
 * name.
 */
package adapter2;

public final class AdapterConstants {
    public static final boolean DEBUG = false;

    public static final String LIBRARY_PACKAGE = "com.chaychan.adapter";

    public static final String BUILD_TYPE = "release";
}
