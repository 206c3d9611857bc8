/*
 * Fixed build flags: debug off, release build type, and the webkit package name.
 */
package app.url;

public final class WebConstants {

  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.elnoren.webkit";
  public static final String BUILD_TYPE = "release";
}
