/*
 * Declares callbacks that receive a Context when it is bound and when it is unbound; the shared
 * DEFAULT instance does nothing on either call.
 */
package app.callbacks;

import android.content.Context;

/**
 * Context钩子接口
 */
public interface ContextHook {
    /**
     * 默认空实现
     */
    ContextHook DEFAULT = new NoopContextHook();

    /**
     * Context绑定时调用
     * 
     * @param context Context对象
     */
    void onAttachContext(Context context);

    /**
     * Context解绑时调用
     * 
     * @param context Context对象
     */
    void onDetachContext(Context context);

    /**
     * 空实现类
     */
    class NoopContextHook implements ContextHook {
        /**
         * Ignores the context passed in.
         */
        @Override
        public void onAttachContext(Context context) {
        }

        @Override
        public void onDetachContext(Context context) {
        }
    }
}
