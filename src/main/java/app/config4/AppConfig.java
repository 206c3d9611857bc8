package app.config4;

/**
 * Compile-time constants for the release build: the build type, the native library package name
 * and a debug switch set to false.
 */
public final class AppConfig {
    public static final String buildType = "release";
    public static final String nativeLibsPackage = "com.elnoren.ijkplayer_jnilibs";
    public static final boolean debugMode = false;
}
