/*
 * Pairs a Context with a string id, both stored as passed in and exposed through public fields and
 * getters.
 */
package app.chat.event;

import android.content.Context;

public class ContextIdEvent {
    public Context context;
    public String id;
    public ContextIdEvent(Context ctx, String id) {
        this.context = ctx;
        this.id = id;
    }

    public Context getContext() {
        return context;
    }

    public String getId() {
        return id;
    }
}
