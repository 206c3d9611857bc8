package attendance.api;

import com.elnoren.mobile.ServerUrls;

/**
 * Base URL of the office support service.
 */
public final class SupportOfficeConfig implements ServerUrls {
    /**
     * A compile-time constant, so other classes inline its value; changing it means rebuilding
     * them.
     */
    public final static String supportOfficeUrl2 = "https://office.example";
}
