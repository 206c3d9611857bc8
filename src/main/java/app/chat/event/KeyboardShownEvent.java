/*
 * Carries the Context supplied at construction, returned unchanged by the getter.
 */
package app.chat.event;

import android.content.Context;

public class KeyboardShownEvent {
    public Context context;
    public KeyboardShownEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
