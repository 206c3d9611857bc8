/*
 * Compile-time constants for the logging switch, package name and build type.
 */
package app.util6;

/**
 * 配置信息类，如是否开启日志，应用的包名等信息
 */
public final class AppConfig {
    public static final boolean debugEnabled = false;
    public static final String packageName = "com.necer";
    public static final String buildType = "release";

}
