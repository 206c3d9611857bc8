package com.elnoren.gallery;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elnoren.gallery";
  public static final String BUILD_TYPE = "release";
}
