package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import app.monitor2.CpuMonitor;
import app.monitor2.MemoryMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app monitor's readings: the CPU column of top's header, cleaned lines, and a memory report. */
@RunWith(RobolectricTestRunner.class)
public class AppMonitorTest {

    @Test
    public void topHeaderAndMemoryReport() {
        CpuMonitor cpu = new CpuMonitor();
        assertEquals(2, cpu.findCpuColumn("PID USER %CPU ARGS"));
        assertEquals(8, cpu.findCpuColumn("PID USER PR NI VIRT RES SHR S [%CPU] %MEM TIME+ ARGS"));
        assertEquals(-1, cpu.findCpuColumn("1234 u0_a12 20 0 1.2G 88M 60M S 3.0 1.1 0:01.20 app"));
        assertEquals("1234 app 3.0", cpu.sanitize("\u001b\u00071234 app 3.0\u007f  "));

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4L << 30;
        info.availMem = 1L << 30;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        String memory = new MemoryMonitor(app).report();
        assertTrue(memory, memory.startsWith("memory system=3145728/4194304KB (75%) app="));
    }
}
