/*
 * Callbacks around loading resource logs: a start, a finish and each ResourceLog delivered.
 */
package home.callback;

import com.elnoren.mobile.resource.ui.ResourceLog;

/**
 * 资源日志监听
 */

public interface ResourceLogListener {
    /**
     * 开始加载数据
     */
    void onLoadStart();

    /**
     * 结束加载数据
     */
    void onLoadFinish();

    void onResourceLog(ResourceLog resourceLog);
}
