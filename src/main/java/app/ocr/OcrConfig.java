/*
 * Build constants fixed for a release build with debugging disabled.
 */
package app.ocr;

public final class OcrConfig {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.elnoren.ocr";

}
