/*
 * Event object wrapping one Android Context, set at construction and exposed by a getter.
 */
package app.event;

import android.content.Context;

public class ContextEvent {
    public Context context;
    public ContextEvent(Context context){
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
