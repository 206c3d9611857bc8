package com.elnoren.reader;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID =  "com.elnoren.reader";
  public static final String BUILD_TYPE = "release";
  
}
