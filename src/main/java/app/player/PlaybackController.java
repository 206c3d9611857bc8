package app.player;

/** An edit mode that can be entered (play) and left (stop) by the image editor. */
public interface PlaybackController {
    void play();

    void pause();

    void stop();
}
