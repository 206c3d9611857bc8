package com.elnoren.android.media.audioplayer;

public final class R {
    public static final class string {
        private string() {}

        public static int cx_audio_player_audio_play=2131887660;
        public static int cx_audio_player_playing=2131887664;
    }

}
