/*
 * Holds two preload limits with defaults: tasks allowed to run at once (4) and queue length (10).
 * Both setters return this for chaining.
 */
package preload;

public class PreloadConfig {

    // 任务相关
    public int maxRunningTaskCount = 4;

    /**
     * Neither setter checks bounds, so any int, including zero or negative values, is accepted.
     */
    public int maxQueueLength = 10;


    public int getMaxQueueLength() {
        return maxQueueLength;
    }

    public int getMaxRunningTaskCount() {
        return maxRunningTaskCount;
    }

    public PreloadConfig setMaxQueueLength(int maxPreloadQueueLength) {
        this.maxQueueLength = maxPreloadQueueLength;
        return this;
    }

    public PreloadConfig setMaxRunningTaskCount(int maxRunningTaskCount) {
        this.maxRunningTaskCount = maxRunningTaskCount;
        return this;
    }
}
