/*
 * Wraps one long start time, fixed at construction because no setter exists.
 */
package app.event2;

/**
 * 开始时间
 *
 */
public class StartTime {

    public long startTime;

    public StartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }
}
