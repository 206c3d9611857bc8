package event;

import android.content.Context;

/** Asks the search screen that is this context to save its current keyword. */
public class SaveKeyWordEvent {
    public final Context context;

    public SaveKeyWordEvent(Context context) {
        this.context = context;
    }
}
