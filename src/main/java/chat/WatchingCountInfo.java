/*
 * Pairs a watching count with a flag saying whether that count is visible, and both values are set
 * together in the constructor.
 */
package chat;

public class WatchingCountInfo {
    public boolean watchingCountVisible;
    public int watchingCount;

    public WatchingCountInfo(boolean watchingCountVisible, int watchingCount) {
        this.watchingCountVisible = watchingCountVisible;
        this.watchingCount = watchingCount;
    }

    public int getWatchingCount() {
        return watchingCount;
    }

    public boolean isWatchingCountVisible() {
        return watchingCountVisible;
    }
}
