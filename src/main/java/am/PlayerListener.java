package am;

/**
 * What the video player manager reports to the player view that owns it: the media is prepared,
 * the player was handed back to this view (restore), or the media failed.
 */
public interface PlayerListener {
    void onPrepared();

    void onRestore();

    void onError(int what, int extra);
}
