/*
 * Runs a one-shot load of a URL through a LoaderManager and reports start and success to an
 * optional listener. load() tears down any loader with the same id, then initLoader builds a
 * DepDataLoader, and the onCreateLoader call that builds it fires onLoadStart. onLoadFinished
 * destroys the loader again and passes true to onLoadResult only for a non-null result whose code
 * is 1. Set the listener before load(), or onLoadStart is missed.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.android.widget.CxToast;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;

/**
 * 通过 LoaderManager 加载 url 的数据，并回调加载是否成功
 */
public class CourseFactorLoader {

    /**
     * Fixed id shared by every load call; any other loader registered under id 1 in the same
     * LoaderManager is destroyed by load().
     */
    private final int loaderId = 1;
    private LoaderManager loaderManager;
    private Context context;
    private String url;
    private LoadListener listener;

    public CourseFactorLoader(Context context, LoaderManager loaderManager, String url) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.url = url;
    }

    public void load() {
        // Destroying first makes initLoader create a new loader instead of reusing an existing one
        // with its old result, so each call fetches again and fires onLoadStart again.
        loaderManager.destroyLoader(loaderId);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(loaderId, bundle, new LoaderCallback());
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public interface LoadListener {
        void onLoadStart();

        void onLoadResult(boolean result);
    }

    class LoaderCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (listener != null) {
                listener.onLoadStart();
            }
            return new DepDataLoader<String>(context, args, String.class);
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // Destroyed right after delivery so the same result is not delivered to this callback
            // a second time.
            loaderManager.destroyLoader(loaderId);
            boolean result = true;
            // A null result reports false with no toast; a non-null result with any code other
            // than 1 reports false and shows its error message.
            if (data != null) {
                if (data.getResult() != 1) {
                    result = false;
                    CxToast.makeText(context, data.getErrorMsg()).show();
                }
            } else {
                result = false;
            }

            if (listener != null) {
                listener.onLoadResult(result);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {

        }
    }

}
