package app.router;

/**
 * router相关工具类
 */
public final class RouterUtils {
}
