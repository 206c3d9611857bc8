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

    /** onClickStop and onClickResume of the full-screen player. */
    public void onClickStopFullscreen(String url, Object... objects) {
    }

    public void onClickResumeFullscreen(String url, Object... objects) {
    }

    /** The video is paused, after the stop event. */
    public void onPaused(String url, Object... objects) {
    }

    /** A tap on the picture outside the controls, inline or in full screen. */
    public void onClickBlank(String url, Object... objects) {
    }

    public void onClickBlankFullscreen(String url, Object... objects) {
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

    /** The seek bar is grabbed; objects[0] is its position then. */
    public void onSeekStart(String url, Object... objects) {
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
