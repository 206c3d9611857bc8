/*
 * Both factory methods hand out the same process-wide DataReportClient and return null only for a
 * null context. getDefaultClient always returns null.
 */
package app.report;

import android.content.Context;

public class ReportClientFactory {

    /**
     * productId takes effect only on the first call, since getInstance reuses the existing client.
     */
    public static DataReporter createClient(Context applicationContext, String productId) {
        DataReporter client = null;
        if (applicationContext == null) {
            return null;
        }
        client = DataReportClient.getInstance(applicationContext, productId);
        return client;
    }

    public static DataReporter createOtherClient(Context applicationContext, String productId) {
        DataReporter client = null;
        if (applicationContext == null) {
            return null;
        }
        client = DataReportClient.getInstance(applicationContext, productId);
        return client;
    }

    public static String getDefaultClient() {
        return null;
    }
}
