/*
 * Records when the operation identified by operId ended, whether it succeeded and whether a reload
 * is wanted.
 */
package app.event2;

/**
 * 操作计时
 *
 */
public class OperTiming {
    /**
     * 操作的Id
     */
    public String operId;

    /**
     * 结束时间
     */
    public long endTime;

    /**
     * 是否成功
     */
    public boolean success;

    /**
     * 要不要重新加载
     */
    public boolean isReload;

    /**
     * Stores endTime as given with no conversion; the class sets no rule for its unit or origin.
     */
    public OperTiming(String operId, long endTime, boolean success, boolean isReload) {
        this.operId = operId;
        this.endTime = endTime;
        this.success = success;
        this.isReload = isReload;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getOperId() {
        return operId;
    }

    public boolean isReload() {
        return isReload;
    }

    public boolean isSuccess() {
        return success;
    }
}
