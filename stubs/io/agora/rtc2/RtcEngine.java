// Stand-in for the Agora RTC SDK 4 (io.agora.rtc2): the RTC engine. No media is captured, sent or drawn.
// Channels are kept in process (RtcChannels): joining and leaving fire onJoinChannelSuccess / onLeaveChannel
// on this engine and onUserJoined / onUserOffline on the other engines in the channel, so members are listed.
// Setting calls are kept and answered 0 (done); calls that need a joined channel answer -7 (not ready) without one.
package io.agora.rtc2;

import android.content.Context;
import android.view.TextureView;

import io.agora.rtc2.live.LiveTranscoding;
import io.agora.rtc2.video.BeautyOptions;
import io.agora.rtc2.video.SegmentationProperty;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;
import io.agora.rtc2.video.VirtualBackgroundSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class RtcEngine {
    static final int OK = 0;
    static final int ERR_INVALID_ARGUMENT = -2;
    static final int ERR_NOT_READY = -3;
    static final int ERR_NOT_IN_CHANNEL = -7;

    private static RtcEngineEx instance;

    final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
    String channel;
    int uid;
    int channelProfile;
    int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    boolean localAudioMuted;
    boolean localVideoMuted;
    boolean localVideoEnabled = true;
    boolean allRemoteAudioMuted;
    boolean speakerphone;
    final Set<Integer> mutedRemoteAudio = new HashSet<>();
    final Set<Integer> mutedRemoteVideo = new HashSet<>();
    VideoEncoderConfiguration encoderConfiguration;
    ChannelMediaOptions mediaOptions;

    /**
     * Only the app id is checked, and only the profile and handler are used; context, audio
     * scenario and area code are ignored. A repeated create returns the same engine with the new
     * handler added.
     */
    public static synchronized RtcEngine create(RtcEngineConfig config) throws Exception {
        if (config == null || config.mAppId == null || config.mAppId.isEmpty()) {
            throw new IllegalArgumentException("no app id");
        }
        if (instance == null) {
            instance = new RtcEngineEx();
        }
        instance.channelProfile = config.mChannelProfile;
        instance.addHandler(config.mEventHandler);
        return instance;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        RtcEngineConfig config = new RtcEngineConfig();
        config.mContext = context;
        config.mAppId = appId;
        config.mEventHandler = handler;
        return create(config);
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance.leaveAllEx();
            instance.handlers.clear();
            instance = null;
        }
    }

    /**
     * Always this fixed text, not the version of any installed SDK.
     */
    public static String getSdkVersion() {
        return "4.2.6";
    }

    public static TextureView CreateTextureView(Context context) {
        return new TextureView(context);
    }

    public void addHandler(IRtcEngineEventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(IRtcEngineEventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * The token is never checked, so a join succeeds with any token or none, where the SDK rejects
     * an invalid one.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        return joinChannel(token, channelName, optionalUid, null);
    }

    public int joinChannel(String token, String channelName, int uid, ChannelMediaOptions options) {
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return ERR_NOT_READY;
        }
        if (options != null) {
            updateChannelMediaOptions(options);
        }
        channel = channelName;
        this.uid = uid != 0 ? uid : RtcChannels.freeUid();
        RtcChannels.join(channelName, this.uid, handlers);
        return OK;
    }

    public int leaveChannel() {
        if (channel == null) {
            return ERR_NOT_IN_CHANNEL;
        }
        RtcChannels.leave(channel, uid, handlers);
        channel = null;
        return OK;
    }

    public int updateChannelMediaOptions(ChannelMediaOptions options) {
        mediaOptions = options;
        if (options.clientRoleType != null) {
            setClientRole(options.clientRoleType);
        }
        return OK;
    }

    public int setChannelProfile(int profile) {
        channelProfile = profile;
        return OK;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return ERR_INVALID_ARGUMENT;
        }
        int old = clientRole;
        clientRole = role;
        if (channel != null && old != role) {
            for (IRtcEngineEventHandler h : handlers) {
                h.onClientRoleChanged(old, role, new ClientRoleOptions());
            }
        }
        return OK;
    }

    public int enableAudio() {
        return OK;
    }

    public int enableVideo() {
        return OK;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return OK;
    }

    /**
     * Returns 0, but onAudioVolumeIndication is never sent, whereas the SDK reports volumes at the
     * given interval.
     */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return OK;
    }

    /**
     * Any non-null string is accepted without being parsed.
     */
    public int setParameters(String parameters) {
        return parameters == null ? ERR_INVALID_ARGUMENT : OK;
    }

    public int setLogFile(String filePath) {
        return OK;
    }

    public int setAudioProfile(int profile, int scenario) {
        return OK;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        encoderConfiguration = config;
        return OK;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return OK;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return OK;
    }

    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        return OK;
    }

    public int startPreview() {
        return OK;
    }

    public int stopPreview() {
        return OK;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return OK;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return OK;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        allRemoteAudioMuted = muted;
        return OK;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        if (muted) {
            mutedRemoteAudio.add(uid);
        } else {
            mutedRemoteAudio.remove(uid);
        }
        return OK;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        if (muted) {
            mutedRemoteVideo.add(uid);
        } else {
            mutedRemoteVideo.remove(uid);
        }
        return OK;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return OK;
    }

    public int switchCamera() {
        return OK;
    }

    /** No frames are rendered here, so there is nothing to snap: reports an error through onSnapshotTaken. */
    public int takeSnapshot(int uid, String filePath) {
        if (channel == null) {
            return ERR_NOT_IN_CHANNEL;
        }
        for (IRtcEngineEventHandler h : handlers) {
            h.onSnapshotTaken(uid, filePath, 0, 0, -1);
        }
        return OK;
    }

    public int startScreenCapture(ScreenCaptureParameters parameters) {
        return OK;
    }

    public int stopScreenCapture() {
        return OK;
    }

    /**
     * Only the channel is checked: the URL is not validated and nothing is pushed.
     */
    public int startRtmpStreamWithTranscoding(String url, LiveTranscoding transcoding) {
        return channel == null ? ERR_NOT_IN_CHANNEL : OK;
    }

    public int startRtmpStreamWithoutTranscoding(String url) {
        return channel == null ? ERR_NOT_IN_CHANNEL : OK;
    }

    public int updateRtmpTranscoding(LiveTranscoding transcoding) {
        return OK;
    }

    public int stopRtmpStream(String url) {
        return OK;
    }

    public int enableVirtualBackground(boolean enabled, VirtualBackgroundSource source, SegmentationProperty property) {
        return OK;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return OK;
    }
}
