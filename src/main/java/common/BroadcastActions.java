package common;

/** Actions of the app's own broadcasts. */
public class BroadcastActions {
    /** An audio series' episode was picked in the player; extras seriesId, seriesName, audioId, episode. */
    public static final String ACTION_AUDIO_EPISODE_PLAYED = "com.elnoren.mobile.broadcast.audio_episode_played";
}
