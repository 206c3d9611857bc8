package events;

import android.content.Context;

/** A chat screen opened in this context; other chat screens close. */
public class ChattingActivityOpenedEvent {
    public final Context context;

    public ChattingActivityOpenedEvent(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
