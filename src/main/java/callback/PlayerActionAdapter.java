package callback;

import android.view.MotionEvent;

/** The player's events for a url; each does nothing until overridden. */
public class PlayerActionAdapter {
    public void onStartPrepared(String url, Object... objects) {
    }

    public void onComplete(String url, Object... objects) {
    }

    public void onPlayError(String url, Object... objects) {
    }

    public void onPrepared(String url, Object... objects) {
    }

    public void onAutoComplete(String url, Object... objects) {
    }

    /** Paused by the user (start button, or the activity pausing). */
    public void onClickStop(String url, Object... objects) {
    }

    public void onClickResume(String url, Object... objects) {
    }

    public void onEnterFullscreen(String url, Object... objects) {
    }

    public void onQuitFullscreen(String url, Object... objects) {
    }

    public void onClickStartThumb(String url, Object... objects) {
    }

    public void onClickSeekbar(String url, Object... objects) {
    }

    public void onClickSeekbarFullscreen(String url, Object... objects) {
    }

    public void onTouch(MotionEvent motionEvent) {
    }

    /** A seek of the url finished. */
    public void onSeekComplete(String url, Object... objects) {
    }

    /** A long press on the picture. */
    public void onLongPress(MotionEvent event) {
    }
}
