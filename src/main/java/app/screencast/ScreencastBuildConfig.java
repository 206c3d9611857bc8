/*
 * Build constants for the screencast library: debugging off, release build type, and its
 * application ID.
 */
package app.screencast;

public final class ScreencastBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.libraryscreencast";
  public static final String BUILD_TYPE = "release";
}
