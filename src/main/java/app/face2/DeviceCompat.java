package app.face2;

import android.app.ActivityManager;
import android.content.Context;

import com.elnoren.core.ContextHelper;

/** Device classes the face capture adapts to: a low-end device records at a lower bit rate. */
public class DeviceCompat {

    /** The system's own low-RAM flag, or at most 2 GiB of memory, makes a device low-end. */
    public static boolean isLowEndDevice() {
        Context context = ContextHelper.getContext();
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        if (manager.isLowRamDevice()) {
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        return info.totalMem > 0 && info.totalMem <= 2L * 1024 * 1024 * 1024;
    }
}
