/*
 * Carries the Context passed at construction; getContext returns that same reference.
 */
package app.chat.event;

import android.content.Context;

public class SessionContextEvent {
    public Context context;

    public SessionContextEvent(Context ctx) {
        this.context = ctx;
    }

    public Context getContext() {
        return context;
    }
}
