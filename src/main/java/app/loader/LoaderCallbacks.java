/*
 * Hooks the host implements to open a resource type, or to load a URL with a given LoaderManager.
 */
package app.loader;

import android.content.Context;

import androidx.loader.app.LoaderManager;

public interface LoaderCallbacks {

    void openByType(Context context, int resourceType);

    void loadUrl(Context context, String url, LoaderManager loaderManager, int resourceType);

}
