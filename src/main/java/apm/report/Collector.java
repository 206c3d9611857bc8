package apm.report;

import android.content.Context;

/**
 * 数据收集器。
 */
public interface Collector<T> {
    /**
     * 收集数据。
     */
    T collect(Context context);

    /**
     * 上传失败后，回滚数据状态。
     */
    void rollback(Context context);

    /**
     * 上传成功后，丢弃数据。
     */
    void discard(Context context);

    /**
     * 发送上传请求前，标记该数据。
     */
    void commit(Context context);
}
