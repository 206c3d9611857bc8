package callback;

import android.view.MotionEvent;

/** The player's events for a url; each does nothing until overridden. */
public class PlayerActionAdapter {
    public void onStartPrepared(String url, Object... objects) {
    }

    public void onComplete(String url, Object... objects) {
    }

    public void onError(String url, Object... objects) {
    }

    public void onTouch(MotionEvent motionEvent) {
    }
}
