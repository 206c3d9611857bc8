/*
 * Carries an Android Context in a public field that the getter returns unchanged.
 */
package app.chat.event;

import android.content.Context;

public class ActivityContextEvent {
    public Context context;
    public ActivityContextEvent(Context ctx) {
        this.context = ctx;
    }

    public Context getContext() {
        return context;
    }
}
