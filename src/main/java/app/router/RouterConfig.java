package app.router;

/**
 * 路由配置的静态数据
 */
public final class RouterConfig {
    /**
     * router路由的包名
     */
    public static final String ROUTER_PACKAGE = "com.elnoren.router";

    /**
     * 当前构建的类型
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 当前包是否支持debug
     */
    public static final boolean DEBUG = false;

}
