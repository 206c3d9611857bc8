/*
 * Holds one memory reading for the system and the app, in KB with whole-percent ratios. Callers
 * fill it through the setters and read it back through the getters or as one line of text. The
 * setters store values as given and check nothing, so the ratios are whatever the caller computed.
 */
package usage;

/** One memory reading of the app monitor, in KB and percent of the device's memory. */
public class MemoryUsage {

    private long sysMemoryKB;
    private long sysMemoryUsageKB;
    private int sysMemoryUsageRatio;
    private long appMemoryUsageKB;
    private int appMemoryUsageRatio;

    public long getSysMemoryKB() {
        return sysMemoryKB;
    }

    public void setSysMemoryKB(long sysMemoryKB) {
        this.sysMemoryKB = sysMemoryKB;
    }

    public long getSysMemoryUsageKB() {
        return sysMemoryUsageKB;
    }

    public void setSysMemoryUsageKB(long sysMemoryUsageKB) {
        this.sysMemoryUsageKB = sysMemoryUsageKB;
    }

    public void setSysMemoryUsageRatio(int sysMemoryUsageRatio) {
        this.sysMemoryUsageRatio = sysMemoryUsageRatio;
    }

    public long getAppMemoryUsageKB() {
        return appMemoryUsageKB;
    }

    public void setAppMemoryUsageKB(long appMemoryUsageKB) {
        this.appMemoryUsageKB = appMemoryUsageKB;
    }

    public void setAppMemoryUsageRatio(int appMemoryUsageRatio) {
        this.appMemoryUsageRatio = appMemoryUsageRatio;
    }

    @Override
    public String toString() {
        // Prints the system's used/total memory, then the app's KB. For example, total 4194304,
        // used 3145728 and ratio 75 begin the text with "memory system=3145728/4194304KB (75%)
        // app=", followed by the app's KB and ratio.
        return "memory system=" + sysMemoryUsageKB + "/" + sysMemoryKB + "KB (" + sysMemoryUsageRatio + "%) app="
                + appMemoryUsageKB + "KB (" + appMemoryUsageRatio + "%)";
    }
}
