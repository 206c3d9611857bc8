package com.elnoren.beacon;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elnoren.beacon";
  public static final String BUILD_TYPE = "release";
}
