/*
 * Fixed build constants: a package name, debugging off and the release build type.
 */
package app.ocr3;

public final class OcrConfig {
    public static final String PACKAGE_NAME = "com.elnoren.ocr.ui";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
