/*
 * Compile-time constants naming the package, debug flag and build type.
 */
package attachment2;

public final class AttachmentConfig {
    public static final String packageName = "com.elnoren.mobile.attachment";
    public static final boolean debug = false;
    public static final String buildType = "release";
}
