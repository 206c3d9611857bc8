/*
 * Runs a background loop that, every two seconds while running is true, logs the reports of a
 * memory monitor and a CPU monitor. init must run before start or stop, since both use the
 * monitors list that init creates; stop clears the flag and calls release on each monitor.
 */
package app.monitor2;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import util.log.Logger2;

public class MonitorManager {

    public ArrayList<Monitor> monitors;

    public static class InstanceHolder {
        public static MonitorManager instance = new MonitorManager();

        public static MonitorManager getInstance() {
            return instance;
        }
    }

    public static MonitorManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public MonitorManager() {

    }

    public MonitorManager init(Context context) {
        monitors = new ArrayList<>();
        monitors.add(new MemoryMonitor(context));
        monitors.add(new CpuMonitor());
        return this;
    }

    /**
     * Volatile so the loop thread sees stop's write; the current pass still finishes before the
     * flag is checked again.
     */
    public volatile boolean running = false;

    public void stop() {
        running = false;
        for (Monitor monitor : monitors) {
            monitor.release();
        }
    }

    public void start() {
        running = true;
        // Each start call makes a new pool; shutdown lets the submitted loop keep running and
        // frees the thread once it returns.
        final ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(1));
        pool.execute(() -> monitorLoop());
        pool.shutdown();
    }

    private void monitorLoop() {
        while (running) {
            StringBuffer sb = new StringBuffer();
            for (Monitor monitor : monitors) {
                sb.append(monitor.report());
                sb.append("\n");
            }
            Logger2.log(Log.DEBUG, "AppMonitor", sb.toString());
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static abstract class Monitor {
        public abstract String report();
        public void release(){}
    }
}
