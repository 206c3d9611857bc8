/*
 * Build constants for the calculator library: debugging off, release build type, and its
 * application ID.
 */
package app.calculator;

public final class CalculatorBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.lib_calculator_api";
  public static final String BUILD_TYPE = "release";
}
