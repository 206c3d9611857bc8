package com.elnoren.android.media.audioplayer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.elnoren.android.media.audioplayer";
  public static final String BUILD_TYPE = "release";
}
