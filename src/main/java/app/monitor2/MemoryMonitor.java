/*
 * Reports system and app memory in KB: collectMemoryInfo reads ActivityManager totals and this
 * process's total PSS from Debug, then derives percentages of total memory.
 */
package app.monitor2;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import usage.MemoryUsage;

public class MemoryMonitor extends MonitorManager.Monitor {
    public Context context;

    public MemoryMonitor(Context context) {
        this.context = context;
    }

    @Override
    public String report() {
        MemoryUsage usage = collectMemoryInfo();
        return usage.toString();
    }

    // 内存使用情况 单位KB
    public final MemoryUsage collectMemoryInfo() {
        // 系统信息
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        MemoryUsage usage = new MemoryUsage();

        // Shifting right by 10 divides bytes by 1024, so 4294967296 bytes become 4194304 KB.
        usage.setSysMemoryKB(memoryInfo.totalMem >> 10);
        usage.setSysMemoryUsageKB((memoryInfo.totalMem - memoryInfo.availMem) >> 10);
        // Ratios round up: 1000001 of 4000000 KB gives 25.000025, stored as 26.
        int sys_ratio = (int) Math.ceil(usage.getSysMemoryUsageKB() * 100.0 / usage.getSysMemoryKB());
        usage.setSysMemoryUsageRatio(sys_ratio);

        // 程序内存 PSS
        Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(debugMemoryInfo);
        // getTotalPss is in KB, matching the system figure used for the ratio below.
        usage.setAppMemoryUsageKB(debugMemoryInfo.getTotalPss());

        // 程序内存占总内存的百分比
        int app_ratio = (int) Math.ceil(usage.getAppMemoryUsageKB() * 100.0 / usage.getSysMemoryKB());
        usage.setAppMemoryUsageRatio(app_ratio);

        return usage;
    }
}
