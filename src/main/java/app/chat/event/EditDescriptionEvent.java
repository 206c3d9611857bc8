/*
 * Pairs a Context with a text string; both are stored by reference as given and returned by the
 * getters unchanged.
 */
package app.chat.event;

import android.content.Context;

public class EditDescriptionEvent {
    public Context context;
    public String text;
    public EditDescriptionEvent(Context context, String text) {
        this.context = context;
        this.text = text;
    }

    public Context getContext() {
        return context;
    }

    public String getText() {
        return text;
    }
}
