package com.elnoren.files;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elnoren.files";
  public static final String BUILD_TYPE = "release";
}
