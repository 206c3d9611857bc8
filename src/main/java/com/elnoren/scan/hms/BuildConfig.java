package com.elnoren.scan.hms;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elnoren.scan.hms";
  public static final String BUILD_TYPE = "release";
}
