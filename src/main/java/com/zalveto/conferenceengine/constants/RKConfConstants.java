/*
 * Groups the enums for media, device, client and room states. Most enums pair each constant with
 * an int or String code and offer a static parse that scans values() and returns the first match
 * or null; the String-keyed parses compare ignoring case. AudioSpeakModel has no parse.
 * RKConferenceEngineMediaType and the two RKConferenceEngine state enums do not override toString,
 * so they print their constant names. UserState and RoomState declare constants out of code order,
 * so look them up with getValue(), getName() and parse, not ordinal().
 */
package com.zalveto.conferenceengine.constants;

/**
 * 常量信息
 */
public class RKConfConstants {

    // 音视频状态
    public static enum VideoState {
        /**
         * Same 0 to 3 code layout as AudioState below.
         */
        OPEN(0), CLOSE(1), BE_CLOSED(2), NO_DEVICE(3);

        private int value;

        private VideoState(int value) {
            this.value = value;
        }

        /**
         * Returns null for any code outside 0 to 3; for example parse(4) is null.
         */
        public static VideoState parse(int value) {
            for (VideoState videoState : VideoState.values()) {
                if (videoState.getValue() == value) {
                    return videoState;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.format("VideoState{value=%d}", value);
        }
    }

    /**
     * 音频状态
     */
    public static enum AudioState {
        OPEN(0), MUTE(1), BE_MUTED(2), NO_DEVICE(3);

        private int value;

        private AudioState(int value) {
            this.value = value;
        }

        public static AudioState parse(int value) {
            for (AudioState audioState : AudioState.values()) {
                if (audioState.getValue() == value) {
                    return audioState;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.format("AudioState{value=%d}", value);
        }
    }

    /**
     * 扬声器修改枚举
     */
    public static enum AudioSpeakModel {
        /**
         * 无线设备扬声器模式
         */
        SPEAKER("SPEAKER"),
        /**
         * 无线设备通话模式
         */
        PHONE("PHONE"),
        /**
         * 有线设备扬声器模式(开启外放)
         */
        HEADSET("HEADSET"),

        /**
         * 无线设备连接蓝牙媒体音量模式
         */
        BLUETOOTH("BLUETOOTH");
        /**
         * Each stored name equals its constant name, so getName() and name() give the same text.
         * There is no parse; Enum.valueOf is the exact-case lookup.
         */
        private final String name;

        private AudioSpeakModel(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return String.format("AudioSpeakModel{name=%s}", name);
        }
    }

    /**
     * 摄像头枚举值
     */
    public static enum CameraDevice {
        /**
         * Any code other than 0 or 1 makes parse return null.
         */
        BACK(0), FRONT(1);

        private int value;

        private CameraDevice(int value) {
            this.value = value;
        }

        public static CameraDevice parse(int value) {
            for (CameraDevice camera : CameraDevice.values()) {
                if (camera.getValue() == value) {
                    return camera;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.format("CameraDevice{value=%d}", value);
        }
    }

    /**
     * 屏幕共享状态
     */
    public static enum ShareState {
        OPEN(0), CLOSE(1);

        private int value;

        private ShareState(int value) {
            this.value = value;
        }

        public static ShareState parse(int value) {
            for (ShareState shareState : ShareState.values()) {
                if (shareState.getValue() == value) {
                    return shareState;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.format("ShareState{value=%d}", value);
        }
    }

    /**
     * 客户端类型
     */
    public static enum OsType {
        /**
         * The constant names are lower case and equal their stored names, and parse ignores case,
         * so parse("iOS") gives ios.
         */
        android("android"),
        ios("ios"),
        webim("webim"),

        windows("windows"),
        mac("mac"),

        ipad("ipad"),
        apad("apad");

        private String name;

        private OsType(String name) {
            this.name = name;
        }

        /**
         * equalsIgnoreCase(null) is false, so parse(null) matches nothing and returns null.
         */
        public static OsType parse(String name) {
            for (OsType osType : OsType.values()) {
                if (osType.getName().equalsIgnoreCase(name)) {
                    return osType;
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return String.format("OsType{name=%s}", name);
        }
    }

    /**
     * 用户操作的类型:1加入，2离开，3发布音频，6取消发布音频，4发布视频主流，7取消发布视频主流，5发布视频辅流，8取消发布视频辅流
     */
    public static enum UserState {
        JOIN("Join", 1),
        LEAVE("Leave", 2),

        /**
         * Publish and unpublish values differ by 3: 3/6, 4/7, 5/8, and later 25/28 for share
         * audio.
         */
        PUBLISH_AUDIO("PublishAudio", 3),
        UNPUBLISH_AUDIO("UnPublishAudio", 6),

        PUBLISH_VIDEO_CAMERA("PublishVideoCamera", 4),
        UNPUBLISH_VIDEO_CAMERA("UnPublishVideoCamera", 7),

        PUBLISH_VIDEO_SHARE("PublishVideoShare", 5),
        UNPUBLISH_VIDEO_SHARE("UnPublishVideoShare", 8),

        /**
         * 开始禁言
         */
        AUDIO_MUTE("audioMute", 9),
        /**
         * 取消禁音
         */
        AUDIO_UNMUTE("audioUnMute", 10),
        /**
         * 被禁言
         */
        AUDIO_BEMUTE("audioBeMute", 11),
        /**
         * 被取消禁言
         */
        AUDIO_BEUNMUTE("audioBeUnMute", 12),
        /**
         * 开始禁视频
         */
        VIDEO_MUTE("videoMute", 13),
        /**
         * 取消禁视频
         */
        VIDEO_UNMUTE("videoUnMute", 14),
        /**
         * 被取消禁视频
         */
        VIDEO_BEUNMUTE("videoBeUnMute", 16),
        /**
         * 被禁视频
         */
        VIDEO_BEMUTE("videoBeMute", 15),
        /**
         * 被踢出
         */
        BEKICKOUT("beKickout", 17),
        /**
         * 发布屏幕共享音频
         */
        PUBLISH_AUDIO_SHARE("PublishAudioShare", 25),
        /**
         * 取消发布屏幕共享音频
         */
        UNPUBLISH_AUDIO_SHARE("UnPublishAudioShare", 28);

        private String name;

        /**
         * The values jump from 17 to 25, and VIDEO_BEUNMUTE (16) is declared before VIDEO_BEMUTE
         * (15), so ordinal() does not follow value.
         */
        private int value;

        private UserState(String name, int value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Looks up by name, ignoring case. The mute labels that RKLPSNotification writes to
         * strType, such as "audioBeMute", resolve here. "kickout", "roomMute" and "repeatLogin"
         * return null because no constant carries those names.
         */
        public static UserState parse(String name) {
            for (UserState userState : UserState.values()) {
                if (userState.getName().equalsIgnoreCase(name)) {
                    return userState;
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.format("UserState{name=%s, value=%d}", name, value);
        }
    }

    /**
     * 房间状态: 会议状态, "INIT"=1, "STARTING"=2, "STARTED"=3, "INTERRUPTED"=4, "CLOSE"=5,
     * "AUDIO_MUTE"=6, "AUDIO_UNMUTE"=7，“RESUME”=8
     */
    public static enum RoomState {
        INIT("INIT", 1),
        STARTING("STARTING", 2),
        STARTED("STARTED", 3),
        INTERRUPTED("INTERRUPTED", 4),
        /**
         * RESUME is 8 but is declared before CLOSE (5), so declaration order differs from value
         * order.
         */
        RESUME("RESUME", 8),
        CLOSE("CLOSE", 5),
        /**
         * 全局静音
         */
        AUDIO_MUTE("AUDIO_MUTE", 6),
        /**
         * 取消全局静音
         */
        AUDIO_UNMUTE("AUDIO_UNMUTE", 7);

        private String name;

        private int value;

        private RoomState(String name, int value) {
            this.name = name;
            this.value = value;
        }

        /**
         * Matches the upper-case names ignoring case, so parse("started") gives STARTED. This enum
         * has no lookup by int value.
         */
        public static RoomState parse(String name) {
            for (RoomState roomState : RoomState.values()) {
                if (roomState.getName().equalsIgnoreCase(name)) {
                    return roomState;
                }
            }
            return null;
        }

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return String.format("RoomState{name=%s, value=%d}", name, value);
        }
    }

    /**
     * media类型
     *  支持video,share
     */ 
    public static enum RKConferenceEngineMediaType {
        /**
         * Only these two media kinds exist; parse("audio") or any other text returns null.
         */
        VIDEO("video"),
        SHARE("share");

        private String value;

        private RKConferenceEngineMediaType(String value) {
            this.value = value;
        }

        public static RKConferenceEngineMediaType parse(String value) {
            for (RKConferenceEngineMediaType RKConferenceEngineMediaType : RKConferenceEngineMediaType.values()) {
                if (RKConferenceEngineMediaType.getValue().equalsIgnoreCase(value)) {
                    return RKConferenceEngineMediaType;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }
    
    /**
     * videoState表示视频质量，状态。
     * 1表示未知
     * 2表示视频流正常传输中
     * 3表示视频冻结状态
     */ 
    public static enum RKConferenceEngineVideoState {
        /**
         * The codes are digit strings, not ints. parse("2") gives STARTED, but parse("02") or
         * parse(" 2") returns null.
         */
        STOPED("1"),
        STARTED("2"),
        FORZEN("3");

        private String value;

        private RKConferenceEngineVideoState(String value) {
            this.value = value;
        }

        public static RKConferenceEngineVideoState parse(String value) {
            for (RKConferenceEngineVideoState RKConferenceEngineVideoState : RKConferenceEngineVideoState.values()) {
                if (RKConferenceEngineVideoState.getValue().equalsIgnoreCase(value)) {
                    return RKConferenceEngineVideoState;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     *audioState表音频状态，状态
     *1表示未知
     *2现在音频流正常传输中
     *3表示音频出于冻结状态
     */ 
    public static enum RKConferenceEngineAudioState {
        /**
         * Same string codes and parse rules as RKConferenceEngineVideoState. The two enums are
         * separate types and do not convert into each other.
         */
        STOPED("1"),
        STARTED("2"),
        FORZEN("3");

        private String value;

        private RKConferenceEngineAudioState(String value) {
            this.value = value;
        }

        public static RKConferenceEngineAudioState parse(String value) {
            for (RKConferenceEngineAudioState RKConferenceEngineAudioState : RKConferenceEngineAudioState.values()) {
                if (RKConferenceEngineAudioState.getValue().equalsIgnoreCase(value)) {
                    return RKConferenceEngineAudioState;
                }
            }
            return null;
        }
        public String getValue() {
            return value;
        }
    }
}
