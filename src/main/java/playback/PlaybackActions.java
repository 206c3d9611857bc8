package playback;

/**
 * Local broadcast actions of media playback: pause or resume the audio player service, and the
 * course video player opening (sent when it starts).
 */
public class PlaybackActions {

    public static final String ACTION_PAUSE = "com.elnoren.mobile.broadcast.playback_pause";

    public static final String ACTION_PLAY = "com.elnoren.mobile.broadcast.playback_play";

    public static final String ACTION_COURSE_PLAYER_OPEN = "com.elnoren.mobile.broadcast.course_player_open";
}
