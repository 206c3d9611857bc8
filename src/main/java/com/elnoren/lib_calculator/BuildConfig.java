package com.elnoren.lib_calculator;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.elnoren.lib_calculator";
    public static final String BUILD_TYPE = "release";
}
