/*
 * Callback with one method for each playback event: start, stop, pause and resume.
 */
package app.listener;

public interface PlaybackCallback {

    void onStart();

    void onStop();

    void onPause();

    void onResume();
}
