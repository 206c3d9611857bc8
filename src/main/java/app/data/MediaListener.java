/*
 * Callback contract for media-state changes of a peer. MediaReporter calls the audio and video
 * methods with a frozen state when a media type's score falls below its threshold.
 */
package app.data;

import com.zalveto.conferenceengine.constants.RKConfConstants;
import com.zalveto.conferenceengine.entity.RKConfVideoSourceType;

//媒体帧改变回调函数，音频帧，视频帧，共享帧变化后，回调该函数
public interface MediaListener {
    void onAudioStateChanged(String peerId, RKConfConstants.RKConferenceEngineAudioState audioState);

    void onVideoStateChanged(String peerId, RKConfConstants.RKConferenceEngineMediaType mediaType, RKConfConstants.RKConferenceEngineVideoState videoState);

    void onVideoSizeChanged(String peerId, RKConfVideoSourceType sourceType, int width, int height, int rotation);
}
