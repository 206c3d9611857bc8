/*
 * Fixed build constants for the account module: debugging off, release build type, and the package
 * name.
 */
package com.elnoren.study.account;

public final class AccountBuildConfig {
    public final static boolean DEBUG = false;
    public final static String PACKAGE_NAME = "com.elnoren.study.account";
    public final static String BUILD_TYPE = "release";
}
