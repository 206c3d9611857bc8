/*
 * Looks up a service implementation by its class through ARouter's singleton navigation.
 */
package app.router;

import com.alibaba.android.arouter.launcher.ARouter;

public class RouterFacade {
    /**
     * 获取服务
     */
    public static <T> T getService(Class<T> tClass) {
        return ARouter.getInstance().navigation(tClass);
    }
}
