package am;

/**
 * What the video player manager reports to the player view that owns it: the media is prepared,
 * the player was handed back to this view (restore), or the media failed; and, where the view
 * overrides them, completion, buffering, seek completion and a change of the picture size.
 */
public interface PlayerListener {
    void onPrepared();

    void onRestore();

    void onError(int what, int extra);

    /** The media played to its end. */
    default void onAutoCompletion() {
    }

    /** Percent of the media buffered so far. */
    default void onBufferingUpdate(int percent) {
    }

    default void onSeekComplete() {
    }

    default void onVideoSizeChanged() {
    }
}
