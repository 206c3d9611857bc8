package wheelview;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class WheelBuildConfig {
  /**
   * Generated build constants for the release library build.
   */
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.contrarywind.wheelview";
  public static final String BUILD_TYPE = "release";
}
