package app.progress;

import android.webkit.WebView;

/** Holds the listener told about web page load progress (none until one is set). */
public final class PoServiceManager {

    private static final PoServiceManager INSTANCE = new PoServiceManager();

    public volatile ProgressListener progressListener;

    public static PoServiceManager getInstance() {
        return INSTANCE;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public interface ProgressListener {
        void onProgressChanged(WebView view, int newProgress);
    }
}
