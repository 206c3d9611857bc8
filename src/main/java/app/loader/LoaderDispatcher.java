/*
 * Shared forwarder that passes open and load requests to whichever LoaderCallbacks was set last.
 * Both dispatch methods call the callbacks field directly, so setCallbacks must run first or they
 * throw NullPointerException.
 */
package app.loader;

import android.content.Context;

import androidx.loader.app.LoaderManager;

public class LoaderDispatcher {

    public LoaderCallbacks callbacks;

    public static LoaderDispatcher INSTANCE = new LoaderDispatcher();

    public static LoaderDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatchType(Context context, int resourceType) {
        callbacks.openByType(context, resourceType);
    }

    public void dispatchLoad(Context context, String url, LoaderManager loaderManager, int resourceType) {
        callbacks.loadUrl(context, url, loaderManager, resourceType);
    }

    public void setCallbacks(LoaderCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
