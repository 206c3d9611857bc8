/*
 * Holds process-wide monitoring settings in one shared instance, filled by a fluent chain that
 * starts with create(context) and ends with start(). The static getters read that shared instance,
 * so anything read before the chain runs gets the field defaults: null context and callback, false
 * flags and an empty device id. start() hands the work to a new thread, which refreshes device
 * info and starts the reporter only if network monitoring was enabled beforehand.
 */
package app.apm;

import android.content.Context;

import apm.report.ApmReporter;

import com.elnoren.xingyun.apm.monitor.performance.PerformanceMonitor;

import netfilter.NetFilter;
import netfilter.NetFilterRegistry;

public class ApmConfig {

    public static final ApmConfig INSTANCE = new ApmConfig();
    public Context appContext;
    public boolean debug;
    public boolean monitorNet;
    public String deviceId = "";
    public IdProvider callback;

    public static IdProvider getCallback() {
        return INSTANCE.callback;
    }

    public static boolean isMonitorNet() {
        return INSTANCE.monitorNet;
    }

    public static Context getAppContext() {
        return INSTANCE.appContext;
    }

    public static String getDeviceId() {
        return INSTANCE.deviceId;
    }

    public static boolean isDebug() {
        return INSTANCE.debug;
    }

    private void startMonitoring() {
        PerformanceMonitor.getInstance().refreshDeviceInfo();
        if (monitorNet) {
            ApmReporter.getInstance().start();
        }
    }

    public static ApmConfig create(Context context) {
        // Stores the application context rather than the one passed in, so a static field never
        // holds on to an Activity.
        INSTANCE.appContext = context.getApplicationContext();
        return INSTANCE;
    }

    public ApmConfig setDebug(boolean debug) {
        INSTANCE.debug = debug;
        return this;
    }

    public ApmConfig setDeviceId(String deviceId) {
        INSTANCE.deviceId = deviceId;
        return this;
    }

    public ApmConfig setMonitorNet(boolean monitorNet) {
        this.monitorNet = monitorNet;
        return this;
    }

    public ApmConfig addNetFilter(NetFilter filter) {
        NetFilterRegistry.getInstance().addFilter(filter);
        return this;
    }

    public ApmConfig setCallback(IdProvider callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        ApmConfig self = this;
        new Thread(() -> self.startMonitoring()).start();
    }
}
