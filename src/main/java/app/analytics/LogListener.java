/*
 * Callback contract receiving each log event's context, title and url.
 */
package app.analytics;

import android.content.Context;

public interface LogListener {
    void onLog(Context context, String title, String url);
}
