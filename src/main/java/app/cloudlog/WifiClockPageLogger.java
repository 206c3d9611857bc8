/*
 * Records one Wi-Fi clock-in page visit by passing the application, id "8015", a label and the
 * current time to UserEventRecorder.recordEvent.
 */
package app.cloudlog;

import app.monitor.UserEventRecorder;
import com.elnoren.library.app.AppLifecycleManager;

/**
 * wifi打卡页相关页面云数打点
 */
public class WifiClockPageLogger {
    /**
     * wifi打卡页面
     */
    public static void logWifiClockInPage() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(), "8015", "wifi打卡页面", System.currentTimeMillis());

    }
}
