package chatevent;

import android.content.Context;

/** Asks the chat of this context to start a call. */
public class CallStartEvent {
    public final Context context;

    public CallStartEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
