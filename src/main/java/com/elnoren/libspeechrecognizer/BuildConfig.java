package com.elnoren.libspeechrecognizer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.elnoren.libspeechrecognizer";
  public static final String BUILD_TYPE = "release";
}
