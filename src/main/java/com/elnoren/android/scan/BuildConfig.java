package com.elnoren.android.scan;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elnoren.android.scan";
  public static final String BUILD_TYPE = "release";
}
