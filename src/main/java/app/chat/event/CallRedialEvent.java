/*
 * Carries the Context supplied at construction; the getter returns that same public field.
 */
package app.chat.event;

import android.content.Context;

public class CallRedialEvent {
    public Context context;
    public CallRedialEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
