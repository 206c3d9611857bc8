package xm;

import android.os.Process;
import android.os.SystemClock;

import java.util.Locale;

/**
 * The app's CPU use between two readings, as a percentage of one core: the CPU time the process
 * used against the wall time passed. The first reading gives "0.0".
 */
public final class CpuMonitor {
    private static final CpuMonitor INSTANCE = new CpuMonitor();

    private long lastCpuTimeMs = -1;
    private long lastUptimeMs = -1;

    public static CpuMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized String getCpuUsage() {
        long cpuTimeMs = Process.getElapsedCpuTime();
        long uptimeMs = SystemClock.elapsedRealtime();
        double usage = 0;
        if (lastCpuTimeMs >= 0 && uptimeMs > lastUptimeMs) {
            usage = (cpuTimeMs - lastCpuTimeMs) * 100.0 / (uptimeMs - lastUptimeMs);
        }
        lastCpuTimeMs = cpuTimeMs;
        lastUptimeMs = uptimeMs;
        return String.format(Locale.US, "%.1f", Math.max(0, usage));
    }
}
