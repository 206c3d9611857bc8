/*
 * Static configuration for the Agora RTC layer: string keys for channel, uid, video parameters,
 * app id and token, the SDK version read once when the class loads, beauty filter levels bundled
 * into one shared BeautyOptions, and a music asset path.
 */
package com.elnoren.mobile.conferencesw;

import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.BeautyOptions;

public class AgoraConfig {
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_UID = "uid";
    // SDK version
    public static final String SDK_VERSION;

    static {
        String ver;
        // Catching Throwable rather than Exception means an Error from the SDK call also leaves
        // SDK_VERSION as "undefined" instead of failing class initialization.
        try {
            ver = RtcEngine.getSdkVersion();
        } catch (Throwable e) {
            ver = "undefined";
        }
        SDK_VERSION = ver;
    }
    public static final boolean BEAUTY_ENABLED = true;
    public static final int BEAUTY_LIGHTENING_CONTRAST = 1;
    public static final float BEAUTY_LIGHTENING = 0.7f;
    public static final float BEAUTY_SMOOTHNESS = 0.5f;
    public static final float BEAUTY_REDNESS = 0.1f;
    public static final float BEAUTY_SHARPNESS = 0.3f;
    public static final float DEFAULT_FLOAT_ONE_A = 1.f;
    public static final float DEFAULT_FLOAT_ONE_B = 1.f;
    public static final float DEFAULT_FLOAT_ONE_C = 1.f;
    public static final int INT_VALUE_ONE = 1;
    public static final int INT_VALUE_TWO = 2;
    public static final int INT_VALUE_THREE = 3;
    /**
     * Unlike the other flags here, these three are not final, so any code can change them at run
     * time for every reader.
     */
    public static boolean FLAG_ENABLED_A = true;
    public static boolean FLAG_ENABLED_B = true;
    public static boolean FLAG_ENABLED_C = true;
    /**
     * Built once from the five constants above, in the order contrast level, lightening,
     * smoothness, redness, sharpness; every user of this field shares the same instance.
     */
    public static final BeautyOptions BEAUTY_OPTIONS = new BeautyOptions(
            BEAUTY_LIGHTENING_CONTRAST,
            BEAUTY_LIGHTENING,
            BEAUTY_SMOOTHNESS,
            BEAUTY_REDNESS,
            BEAUTY_SHARPNESS
    );

    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_FRAME_RATE = "frame_rate";
    public static final String KEY_BIT_RATE = "bit_rate";
    public static final String KEY_ORIENTATION_MODE = "orientation_mode";

    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    // Music files
    public static final String QT_MUSIC_ASSET = "/assets/qt.mp3";

}
