/*
 * Forwards log events carrying a context, title and url to one optional listener on a lazily
 * created shared instance; with no listener set, logging does nothing.
 */
package app.analytics;

import android.content.Context;

public class AnalyticsLogger {
    public static AnalyticsLogger instance;
    public LogListener listener;

    public static AnalyticsLogger getInstance(){
        if (instance == null) {
            instance = new AnalyticsLogger();
        }
        return instance;
    }

    public void log(Context context, String title, String url){
        if (listener != null) {
            listener.onLog(context, title, url);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns logging off.
     */
    public void setListener(LogListener listener) {
        this.listener = listener;
    }
}
