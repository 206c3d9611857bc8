/*
 * Bundles a Context with one text string into a single object; the constructor stores both and the
 * getters return them unchanged.
 */
package holder;

import android.content.Context;

public class ContextTextHolder {
    public Context context;
    public String text;

    public ContextTextHolder(Context context, String text) {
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
