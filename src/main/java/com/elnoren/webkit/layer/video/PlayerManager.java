package com.elnoren.webkit.layer.video;

import com.elnoren.videoplayer.player.AttachmentVideoPlayer;

/**
 * Hands a page's video player to the full-screen activity: VideoView puts it here and marks full
 * screen on; LargeVideoActivity plays from it and, when it closes, hands playback back and clears it.
 */
public class PlayerManager {
    /** True while a page video plays in LargeVideoActivity, so the page does not pause it. */
    public static boolean isFullscreen;

    private static final PlayerManager INSTANCE = new PlayerManager();

    private AttachmentVideoPlayer player;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public AttachmentVideoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(AttachmentVideoPlayer player) {
        this.player = player;
    }

    public void clearPlayer() {
        player = null;
    }
}
