/*
 * Wraps an Android Context; the context stays reachable for as long as the holder is referenced.
 */
package app.event2;

import android.content.Context;

/**
 * context事件
 *
 */
public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }


}
