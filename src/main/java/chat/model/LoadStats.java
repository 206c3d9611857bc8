/*
 * A plain holder for how many loads have run and when the last one happened. Callers set both
 * values.
 */
package chat.model;

public class LoadStats {

    public int loadTimes;

    public long lastLoadTime;

    public long getLastLoadTime() {
        return lastLoadTime;
    }

    public int getLoadTimes() {
        return loadTimes;
    }

    public void setLastLoadTime(long lastLoadTime) {
        this.lastLoadTime = lastLoadTime;
    }

    public void setLoadTimes(int loadTimes) {
        this.loadTimes = loadTimes;
    }
}
