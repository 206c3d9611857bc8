package net;

/**
 * Broadcast actions that open the video and audio screens (see VideoBradcastReceiver): a video
 * to play, a stopped video to show, an audio item to show.
 */
public class NetUtils {

    public static final String ACTION_VIDEO = "com.elnoren.mobile.broadcast.video";

    public static final String ACTION_VIDEO_STOP = "com.elnoren.mobile.broadcast.video_stop";

    public static final String ACTION_AUDIO = "com.elnoren.mobile.broadcast.audio";
}
