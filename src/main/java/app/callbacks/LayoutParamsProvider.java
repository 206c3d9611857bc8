/*
 * Supplies window layout parameters through a single getter; the shared DEFAULT returns null.
 */
package app.callbacks;

import android.view.WindowManager;

/**
 * 提供窗口布局参数的接口
 */
public interface LayoutParamsProvider {
    /**
     * 默认空实现
     */
    LayoutParamsProvider DEFAULT = new DefaultLayoutParamsProvider();

    /**
     * 获取布局参数
     * 
     * @return 窗口布局参数
     */
    WindowManager.LayoutParams getLayoutParams();

    /**
     * 默认空实现类
     */
    class DefaultLayoutParamsProvider implements LayoutParamsProvider {
        @Override
        public WindowManager.LayoutParams getLayoutParams() {
            // Returns null, so code that applies the result to a window needs parameters of its
            // own.
            return null;
        }
    }
}
