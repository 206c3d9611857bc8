package app.player;

/** An edit mode that can be entered (play) and left (stop) by the image editor. */
public interface PlaybackController {
    void play();

    void pause();

    void stop();

    /** Applies the mode's pending edit to the picture and tells info once it is done. */
    void setCallback(EditSaveInfo info);

    /** Lets go of what the mode holds. */
    void release();
}
