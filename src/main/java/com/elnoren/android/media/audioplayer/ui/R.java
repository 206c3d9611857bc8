package com.elnoren.android.media.audioplayer.ui;

public final class R {

    public static final class id {
        public static int barrier = 2131296553;
        public static int barrier2 = 2131296554;
        public static int barrier3 = 2131296555;

        public static int btnCancel = 2131296702;
        public static int btnClose = 2131296708;
        public static int btnLoopMode = 2131296753;
        public static int btnOk = 2131296769;
        public static int btnPackUp = 2131296775;
        public static int btnPlay = 2131296779;
        public static int btnPlaylist = 2131296780;
        public static int btnReverseList = 2131296794;
        public static int btnSkipToNext = 2131296817;
        public static int btnSkipToPrevious = 2131296818;
        public static int btnTimer = 2131296829;
        public static int guideline = 2131298187;
        public static int ivBeating = 2131298606;
        public static int ivMusic = 2131298718;
        public static int rbCheck = 2131300593;
        public static int rvPlaylist = 2131301542;
        public static int rvTime = 2131301550;
        public static int sbProgress = 2131301665;
        public static int tvDuration = 2131302561;
        public static int tvEndTime = 2131302570;
        public static int tvPlayingTime = 2131302863;
        public static int tvTimeLength = 2131303077;
        public static int tvTimer = 2131303082;
        public static int tvTitle = 2131303091;


        private id() {
        }
    }

    public static final class string {
        public static int cx_audio_player_close = 2131887661;
        public static int cx_audio_player_first_has_playing = 2131887662;
        public static int cx_audio_player_last_has_playing = 2131887663;
        public static int cx_audio_player_playlist = 2131887665;
        public static int cx_audio_player_timer_length_10min = 2131887666;
        public static int cx_audio_player_timer_length_20min = 2131887667;
        public static int cx_audio_player_timer_length_30min = 2131887668;
        public static int cx_audio_player_timer_length_60min = 2131887669;
        public static int cx_audio_player_timer_length_turn_off = 2131887670;

        private string() {
        }
    }

    public static final class drawable {

        public static int cx_audio_player_ic_beating = 2131232228;
        public static int cx_audio_player_radio_button = 2131232229;
        public static int cx_audio_player_ripple_gray = 2131232230;
        public static int cx_audio_player_seekbar_progress_drawable = 2131232231;
        public static int cx_audio_player_seekbar_thumb = 2131232232;

        private drawable() {
        }
    }

    public static final class layout {
        public static int cx_audio_player_item_playlist = 2131493634;
        public static int cx_audio_player_item_timer_picker = 2131493635;
        public static int cx_audio_player_window_music = 2131493636;
        public static int cx_audio_player_window_player = 2131493637;
        public static int cx_audio_player_window_playlist = 2131493638;
        public static int cx_audio_player_window_timer_picker = 2131493639;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int cx_audio_player_ic_beating_1 = 2131689499;
        public static int cx_audio_player_ic_beating_2 = 2131689500;
        public static int cx_audio_player_ic_beating_3 = 2131689501;
        public static int cx_audio_player_ic_beating_4 = 2131689502;
        public static int cx_audio_player_ic_beating_5 = 2131689503;
        public static int cx_audio_player_ic_beating_6 = 2131689504;
        public static int cx_audio_player_ic_beating_7 = 2131689505;
        public static int cx_audio_player_ic_beating_8 = 2131689506;
        public static int cx_audio_player_ic_close_white_24dp = 2131689507;
        public static int cx_audio_player_ic_loop_mode_order_19dp = 2131689508;
        public static int cx_audio_player_ic_loop_mode_random_24dp = 2131689509;
        public static int cx_audio_player_ic_loop_mode_single_24dp = 2131689510;
        public static int cx_audio_player_ic_pack_up_white_24dp = 2131689511;
        public static int cx_audio_player_ic_pause_white_24dp = 2131689512;
        public static int cx_audio_player_ic_play_white_24dp = 2131689513;
        public static int cx_audio_player_ic_playlist_white_24dp = 2131689514;
        public static int cx_audio_player_ic_radio_button_checked = 2131689515;
        public static int cx_audio_player_ic_radio_button_unchecked = 2131689516;
        public static int cx_audio_player_ic_reverse_list_asc_19dp = 2131689517;
        public static int cx_audio_player_ic_reverse_list_desc_19dp = 2131689518;

        public static int cx_audio_player_ic_skip_to_next_white_24dp = 2131689519;
        public static int cx_audio_player_ic_skip_to_previous_white_24dp = 2131689520;
        public static int cx_audio_player_ic_timer_white_24dp = 2131689521;


        public static int cx_audio_player_music_70dp = 2131689522;
        public static int cx_audio_player_music_window_background_70dp = 2131689523;

        private mipmap() {
        }
    }
}
