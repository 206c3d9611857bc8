/*
 * Holds a single Android Context passed in at construction.
 */
package app.event4;

import android.content.Context;

public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
