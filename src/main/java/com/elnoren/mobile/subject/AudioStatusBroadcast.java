/*
 * Turns an audio list plus player state into a PlayStatus, either returning it to a caller or
 * sending it as a local broadcast under the "status" extra. The two methods encode play state
 * differently. buildStatus writes 1 for playing and 0 otherwise. broadcastStatus maps its state
 * argument 1 to 1, 0 to 2, and every other value to 0.
 */
package com.elnoren.mobile.subject;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.mobile.subject.audioplayer.AudioList;
import com.elnoren.mobile.subject.audioplayer.ControlConfig;
import com.elnoren.mobile.subject.audioplayer.PlayStatus;

public class AudioStatusBroadcast {

    /**
     * 构建成播放状态
     * @param audioList audioList
     * @param mediaId mediaId
     * @param isPlaying isPlaying
     * @param loopMode loopMode
     * @return 播放状态
     */
    public static PlayStatus buildStatus(@NonNull AudioList audioList, @Nullable String mediaId, boolean isPlaying, int loopMode) {
        PlayStatus status = new PlayStatus();
        status.setSourceType(audioList.getSourceType());
        status.setMediaId(mediaId);

        ControlConfig config = new ControlConfig();
        // The returned status carries play state, loop mode and media id.
        config.setPlayState(isPlaying ? 1 : 0);
        config.setLoopMode(loopMode);
        status.setControlConfig(config);
        return status;
    }

    public static void broadcastStatus(@NonNull Context context, @NonNull AudioList audioList, @Nullable String mediaId, int state, int loopMode) {
        PlayStatus status = new PlayStatus();
        status.setSourceType(audioList.getSourceType());
        status.setMediaId(mediaId);

        ControlConfig config = new ControlConfig();
        // Example: a helper calling broadcastStatus with state 0 sends playState 2, which
        // applyStatus in both player helpers treats as a stop; state 2 falls to the last branch
        // and sends playState 0.
        if (state == 1) {
            config.setPlayState(1);
        } else if (state == 0) {
            config.setPlayState(2);
        } else {
            config.setPlayState(0);
        }
        config.setLoopMode(loopMode);
        status.setControlConfig(config);

        // Local broadcasts only reach receivers registered with LocalBroadcastManager in this
        // process; those receivers read the PlayStatus back from the "status" extra.
        Intent intent = new Intent("com.elnoren.mobile.broadcast.audio_play_status");
        intent.putExtra("status", status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
