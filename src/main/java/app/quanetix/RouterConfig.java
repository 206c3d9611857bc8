/*
 * Holds a fixed routing module name, build channel and debug flag as static constants.
 */
package app.quanetix;

/**
 * 网盘模块路由常量绑定
 */
public final class RouterConfig {
    public static final String routerModule = "com.elnoren.router.dalnetia";
    public static final String buildChannel = "release";
    public static final boolean debugMode = false;
}
