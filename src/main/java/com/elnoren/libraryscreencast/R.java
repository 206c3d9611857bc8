package com.elnoren.libraryscreencast;

/**
 * @description 定义IDs
 */
public final class R {

    public static final class attr {
        public static int study_screencast_areaBackground = 2130970251;
        public static int study_screencast_rockerBackground = 2130970252;
        public static int study_screencast_rockerCallBackMode = 2130970253;
        public static int study_screencast_rockerScale = 2130970254;
        public static int study_screencast_rockerSpeedLevel = 2130970255;

        private attr() {
        }
    }

    public static final class color {
        public static int study_screencast_white = 2131101292;

        private color() {
        }
    }

    public static final class drawable {
        public static int study_screencast_controller_compare_normal = 2131236341;
        public static int study_screencast_controller_compare_press = 2131236342;
        public static int study_screencast_controller_down_normal = 2131236343;
        public static int study_screencast_controller_down_press = 2131236344;
        public static int study_screencast_controller_zoomlarge_normal = 2131236351;
        public static int study_screencast_controller_zoomlarge_press = 2131236352;
        public static int study_screencast_controller_zoomsmall_normal = 2131236353;
        public static int study_screencast_controller_zoomsmall_press = 2131236354;
        public static int study_screencast_control_laser_painter_selector = 2131236339;
        public static int study_screencast_control_splotlight_selector = 2131236340;
        public static int study_screencast_frame_audio_playing = 2131236355;
        public static int study_screencast_frame_audio_playing_1 = 2131236356;
        public static int study_screencast_frame_audio_playing_2 = 2131236357;
        public static int study_screencast_frame_audio_playing_3 = 2131236358;
        public static int study_screencast_frame_audio_playing_4 = 2131236359;
        public static int study_screencast_frame_audio_playing_5 = 2131236360;
        public static int study_screencast_frame_audio_playing_6 = 2131236361;
        public static int study_screencast_frame_audio_playing_7 = 2131236362;
        public static int study_screencast_frame_audio_playing_8 = 2131236363;
        public static int study_screencast_ic_launcher = 2131236364;
        public static int study_screencast_laser_painter_normal = 2131236367;
        public static int study_screencast_laser_painter_press = 2131236368;
        public static int study_screencast_panel_close_24dp = 2131236369;
        public static int study_screencast_panel_float_switch_background = 2131236370;
        public static int study_screencast_panel_float_switch_music = 2131236371;
        public static int study_screencast_panel_repeat_one_gray_19dp = 2131236377;
        public static int study_screencast_panel_repeat_shuffle_white_19dp = 2131236379;
        public static int study_screencast_panel_skip_next_white_24dp = 2131236382;
        public static int study_screencast_panel_skip_previous_white_24dp = 2131236384;
        public static int study_screencast_panel_pause_white_24dp = 2131236372;
        public static int study_screencast_panel_play_white_24dp = 2131236373;
        public static int study_screencast_panel_playlist_white_24dp = 2131236374;
        public static int study_screencast_panel_repeat_list_white_24dp = 2131236376;
        public static int study_screencast_panel_repeat_one_white_24dp = 2131236378;
        public static int study_screencast_panel_repeat_shuffle_white_24dp = 2131236380;
        public static int study_screencast_panel_timer_white_24dp = 2131236385;
        public static int study_screencast_player_zoom_out_white_24dp = 2131236386;
        public static int study_screencast_ripple_gray = 2131236387;
        public static int study_screencast_rock_handle_normal = 2131236388;
        public static int study_screencast_rock_handle_pressed = 2131236389;
        public static int study_screencast_rock_view_background_normal = 2131236390;
        public static int study_screencast_rock_view_background_pressed = 2131236391;
        public static int study_screencast_screen_cast_control_up_selector = 2131236393;
        public static int study_screencast_screen_cast_control_down_selector = 2131236392;
        public static int study_screencast_screen_cast_controller_tips = 2131236394;
        public static int study_screencast_seekbar_thumb_gray = 2131236395;
        public static int study_screencast_spotlight_normal = 2131236396;
        public static int study_screencast_spotlight_press = 2131236398;
        public static int study_screencast_controller_rotate_normal = 2131236345;
        public static int study_screencast_controller_rotate_press = 2131236347;
        public static int study_screencast_controller_rotate_normal_corner = 2131236346;
        public static int study_screencast_controller_rotate_press_corner = 2131236348;
        public static int study_screencast_controller_up_normal = 2131236349;
        public static int study_screencast_controller_up_press = 2131236350;
        public static int study_screencast_panel_skip_next_gray_24dp = 2131236381;
        public static int study_screencast_panel_repeat_list_gray_19dp = 2131236375;
        public static int study_screencast_panel_skip_previous_gray_24dp = 2131236383;
        public static int study_screencast_img_topic_screen_word_close = 2131236366;
        public static int study_screencast_img_topic_screen_word = 2131236365;
        public static int study_screencast_spotlight_normal_corner = 2131236397;
        public static int study_screencast_spotlight_press_corner = 2131236399;

        private drawable() {
        }
    }

    public static final class id {

        public static int tv_item_title = 2131303523;
        public static int tv_duration = 2131303413;
        public static int rv_playlist = 2131301619;
        public static int tv_length = 2131303571;
        public static int iv_repeat = 2131299092;
        public static int iv_screen_down = 2131299110;
        public static int iv_screen_zoom_large = 2131299117;
        public static int iv_screen_zoom_small = 2131299118;
        public static int iv_screen_compare = 2131299109;
        public static int iv_screen_rotate = 2131299113;
        public static int iv_screen_spoltlight = 2131299115;
        public static int iv_screen_laser_painter = 2131299111;
        public static int iv_screen_up = 2131299116;
        public static int screen_cast_control_rock = 2131301764;
        public static int screen_cast_control = 2131301763;
        public static int screen_cast_image_control = 2131301765;
        public static int ll_screen_cast_control = 2131299725;
        public static int rocker_view = 2131301503;
        public static int sb_progress = 2131301677;
        public static int player = 2131300471;
        public static int iv_switch = 2131299141;
        public static int option_panel = 2131300325;
        public static int guide_page = 2131298186;
        public static int tv_progress = 2131303747;
        public static int ib_next = 2131298282;
        public static int ib_previous = 2131298289;
        public static int ib_zoom = 2131298296;
        public static int ib_play = 2131298286;
        public static int ib_playlist = 2131298287;
        public static int ib_close = 2131298278;
        public static int tv_title = 2131303982;
        public static int ivWord = 2131298831;

        private id() {
        }
    }

    public static final class layout {

        public static int study_screencast_panel_controller_window = 2131495574;
        public static int study_screencast_panel_float_switch = 2131495575;
        public static int study_screencast_screen_cast_controller = 2131495576;
        public static int study_screencast_screen_control_drag_view = 2131495578;
        public static int study_screencast_screen_image_control_drag_view = 2131495579;
        public static int study_screencast_screen_cast_controller_guide_page = 2131495577;
        public static int study_screencast_image_controller = 2131495572;
        public static int study_screencast_item_playlist = 2131495573;

        private layout() {
        }
    }

    public static final class string {
        public static int study_screencast_permission_tip_allow_system_alert_window = 2131891757;
        public static int study_screencast_app_name = 2131891756;

        private string() {
        }
    }

    public static final class styleable {
        public static int[] StudyScreencastRockerView_areaBackground = new int[0];
        public static int[] study_screencast_RockerView = new int[]{attr.study_screencast_areaBackground, attr.study_screencast_rockerBackground, attr.study_screencast_rockerCallBackMode, attr.study_screencast_rockerScale, attr.study_screencast_rockerSpeedLevel};
        public static int study_screencast_RockerView_study_screencast_areaBackground = 0;
        public static int study_screencast_RockerView_study_screencast_rockerBackground = 1;
        public static int study_screencast_RockerView_study_screencast_rockerCallBackMode = 2;
        public static int study_screencast_RockerView_study_screencast_rockerScale = 3;
        public static int study_screencast_RockerView_study_screencast_rockerSpeedLevel = 4;

        private styleable() {
        }
    }
}
