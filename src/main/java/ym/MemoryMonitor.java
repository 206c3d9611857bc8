package ym;

import com.elnoren.xingyun.apm.monitor.memory.Memory2;

/**
 * The app's Java heap as the monitor reports it: the most it may grow to, what it holds now and
 * what of that is free, in bytes.
 */
public final class MemoryMonitor {
    private MemoryMonitor() {
    }

    public static Memory2 getMemory() {
        Runtime runtime = Runtime.getRuntime();
        Memory2 memory = new Memory2();
        memory.setMaxMemory(String.valueOf(runtime.maxMemory()));
        memory.setTotalMemory(String.valueOf(runtime.totalMemory()));
        memory.setFreeMemory(String.valueOf(runtime.freeMemory()));
        return memory;
    }
}
