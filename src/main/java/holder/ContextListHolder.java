/*
 * Pairs an Android Context with a list of path strings so both travel as one object; the
 * constructor stores the references and the getters return them unchanged.
 */
package holder;

import android.content.Context;

import java.util.List;

public class ContextListHolder {
    public Context context;
    public List<String> paths;

    public ContextListHolder(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    public Context getContext() {
        return context;
    }

    public List<String> getPaths() {
        return paths;
    }
}
