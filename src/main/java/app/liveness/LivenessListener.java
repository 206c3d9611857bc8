package app.liveness;

/**
 * Callbacks can come from the silent check thread or from the caller thread of detect.
 */
public interface LivenessListener {

    /**
     * 活体变化
     *
     * @param live true:活体 false:非活体
     */
    void onLiveChanged(boolean live);

    /**
     * 活体结果
     *
     * @param result 动作活体结果
     */
    void onResult(int result);
}
