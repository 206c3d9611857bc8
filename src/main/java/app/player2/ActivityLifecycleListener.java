package app.player2;

/** Listener types of the video render. */
public interface ActivityLifecycleListener {
    /** The size of the video being played, which the render keeps its aspect to. */
    interface VideoParamsListener {
        int getCurrentVideoWidth();

        int getCurrentVideoHeight();
    }
}
