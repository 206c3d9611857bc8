/*
 * Pairs an Android Context with a name; both are public fields set in the constructor and returned
 * unchanged by the getters.
 */
package app.context;

import android.content.Context;

public class ContextTag {
    public Context context;
    public String name;

    public ContextTag(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }
}
