package com.zalveto.rtcengine.constants;

/**
 * Where the call's audio is played: loudspeaker, earpiece, or a Bluetooth headset.
 */
public enum ZalveToRTCEngineAudio {
    SPEAKER,

    PHONE,

    BLUETOOTH
}
