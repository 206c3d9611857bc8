package app.callbacks;

import android.content.Intent;

/**
 * 结果存储接口
 * 用于解析Intent数据
 */
public interface ResultStore {
    /**
     * 默认空实现
     */
    ResultStore DEFAULT = new DefaultResultStore();

    /**
     * 解析Intent数据
     * 
     * @param data Intent对象
     * @return 解析的数据对象
     */
    Object parseIntentData(Intent data);

    /**
     * 移除数据
     * 
     * @param id 数据标识
     */
    void remove(String id);

    /**
     * 默认实现类
     */
    class DefaultResultStore implements ResultStore {
        /**
         * Null is returned for every Intent, including a null one.
         */
        @Override
        public Object parseIntentData(Intent data) {
            return null;
        }

        /**
         * The default stores nothing, so removing any id has no effect.
         */
        @Override
        public void remove(String id) {
        }
    }
}
