package com.elnoren.xingyun.apm.monitor.performance;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.elnoren.monitor.utils.DeviceUtils;
import com.elnoren.xingyun.apm.bean.DevData;
import com.elnoren.xingyun.apm.bean.MetricsData;
import com.elnoren.xingyun.apm.monitor.memory.Memory2;

import fn.DeviceIdProvider;
import app.apm.ApmConfig;
import app.monitor2.CpuMonitor;
import ym.MemoryMonitor;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Performance Monitor for tracking device performance metrics.
 *
 * <p>Builds snapshots of:
 * <ul>
 *   <li>Memory usage (total and free)</li>
 *   <li>CPU usage</li>
 *   <li>Device information</li>
 * </ul>
 *
 * <p><b>Thread Safety:</b> Device info is cached and can be accessed from main thread.
 * Timer operations should be called from a single thread.
 *
 * <p><b>Usage:</b>
 * <pre>{@code
 * // Initialize in application onCreate
 * PerformanceMonitor.getInstance().start();
 *
 * // Get monitored data
 * MetricsData metrics = PerformanceMonitor.getInstance().buildMetricsData();
 * }</pre>
 *
 * @see DeviceInfo
 * @see MetricsData
 */
public class PerformanceMonitor {

    /**
     * Monitoring interval in milliseconds (10 seconds).
     */
    public static final int INTERVAL_MS = 10 * 1000;

    public Timer timer;
    public TimerTask timerTask;
    public final DeviceInfo deviceInfo = new DeviceInfo();

    public PerformanceMonitor() {
        // Singleton - use getInstance()
    }

    /**
     * Gets the singleton instance.
     *
     * @return the PerformanceMonitor instance
     */
    public static PerformanceMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Builds device data from current device info.
     *
     * @param context the application context for permission checks
     * @return DevData object with current device information
     */
    public DevData buildDevData(Context context) {
        // Reads the singleton's cached info rather than this instance's field; the two are the
        // same object only when called on getInstance().
        DeviceInfo info = PerformanceMonitor.getInstance().getDeviceInfo();

        DevData data = new DevData();
        data.setDid(info.getDeviceId());

        // The aid is set only when READ_PHONE_STATE is granted; otherwise it stays at whatever
        // DevData defaults to.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            data.setAid(DeviceIdProvider.getAid(context));
        }

        data.setOs("android");
        data.setDm(info.getModel());
        // Root status is sent as an int flag: 1 when rooted, 0 otherwise.
        data.setIsRoot(info.isRoot() ? 1 : 0);

        return data;
    }

    /**
     * Builds metrics data from current system state.
     *
     * @return MetricsData with current memory and CPU usage
     */
    public MetricsData buildMetricsData() {
        // Memory and CPU are read once per call, so each MetricsData is a single point-in-time
        // snapshot.
        Memory2 startMemory = MemoryMonitor.getMemory();
        String cpuUsage = CpuMonitor.getInstance().getCpuUsage();

        MetricsData data = new MetricsData();
        data.setM(startMemory.getTotalMemory());
        data.setFs(startMemory.getFreeMemory());
        data.setCpu(cpuUsage);

        return data;
    }

    /**
     * Gets the cached device information.
     *
     * @return DeviceInfo object
     */
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Refreshes cached device information.
     */
    public void refreshDeviceInfo() {
        // Values stay as they were until this runs, so buildDevData before the first refresh sends
        // whatever DeviceInfo starts with.
        deviceInfo.setDeviceId(ApmConfig.getDeviceId());
        deviceInfo.setModel(android.os.Build.MODEL);
        deviceInfo.setRoot(DeviceUtils.isRooted());

    }

    /**
     * Starts periodic performance monitoring.
     *
     * <p>Safe to call multiple times - will stop previous monitoring before starting.
     */
    public void start() {
        // Cancelling first matters because a cancelled Timer cannot schedule again and a TimerTask
        // can be scheduled only once; stop() nulls both, so fresh ones are made below.
        stop();

        if (timer == null) {
            timer = new Timer();
        }

        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Intentionally empty
                }
            };
        }

        // 5-second delay before first run
        timer.schedule(timerTask, 5000, INTERVAL_MS);
    }

    /**
     * Stops performance monitoring and releases resources.
     */
    public void stop() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            // Cancelling the Timer ends its background thread; nulling the field lets start()
            // build a new one.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Singleton holder class.
     */
    public static final class InstanceHolder {
        /**
         * The holder class is loaded on the first getInstance() call, so the instance is created
         * lazily and only once.
         */
        public static final PerformanceMonitor INSTANCE = new PerformanceMonitor();
    }
}
