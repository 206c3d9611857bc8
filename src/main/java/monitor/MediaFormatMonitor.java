package monitor;

import com.elnoren.monitor.api.MonitorService2;

/**
 * Knows the addresses the monitors upload their logs to, so the network monitor does not record
 * its own uploads.
 */
public final class MediaFormatMonitor {
    private static final MediaFormatMonitor INSTANCE = new MediaFormatMonitor();

    public static MediaFormatMonitor getInstance() {
        return INSTANCE;
    }

    /** Whether the URL is one of the monitor upload endpoints (the collect service's host). */
    public boolean isUploadUrl(String url) {
        return url != null && url.startsWith(MonitorService2.BASE_URL);
    }
}
