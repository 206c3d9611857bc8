package app.imageeditor;

/**
 * Build configuration values of the image editor library.
 */
public final class EditorConfig {
    /**
     * Compile-time constants, so code that branches on DEBUG is folded away when it is false.
     */
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.elnoren.imageeditlibrary";
    public static final String BUILD_TYPE = "release";
}
