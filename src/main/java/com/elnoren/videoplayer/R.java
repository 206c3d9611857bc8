package com.elnoren.videoplayer;

public final class R {

    public static final class array {
        private array() {
        }

        public static int video_speed_float = 2130903094;
        public static int video_speed_string = 2130903095;
    }

    public static final class attr {
        private attr() {
        }

        public static int download_bg_line_color = 2130969095;
        public static int download_bg_line_width = 2130969096;
        public static int download_line_color = 2130969097;
        public static int download_line_width = 2130969098;
        public static int download_text_color = 2130969099;
        public static int download_text_size = 2130969100;
        public static int play_bg_line_color = 2130969893;
        public static int play_bg_line_width = 2130969894;
        public static int play_line_color = 2130969895;
        public static int play_line_width = 2130969896;
    }

    public static final class color {
        private color() {
        }

        public static int colorAccent = 2131100003;
        public static int colorPrimary = 2131100008;
        public static int colorPrimaryDark = 2131100009;
        public static int style_color = 2131101293;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_video_collection_item_selector = 2131231484;
        public static int ic_launcher_background = 2131233514;
        public static int ic_rewind_next = 2131233788;
        public static int ic_rewind_pre = 2131233789;
        public static int lock = 2131235080;
        public static int progress_large = 2131235674;
        public static int progress_large_blue = 2131235675;
        public static int subtitle_bg = 2131236404;
        public static int unlock = 2131236610;
        public static int video_back = 2131236635;
        public static int video_backward_icon = 2131236636;
        public static int video_bg_danmu_write = 2131236637;
        public static int video_bg_setting = 2131236638;
        public static int video_bottom_bg = 2131236639;
        public static int video_brightness_white = 2131236640;
        public static int video_center_play_next = 2131236641;
        public static int video_center_play_pre = 2131236642;
        public static int video_center_refresh = 2131236643;
        public static int video_click_error_selector = 2131236645;
        public static int video_click_pause = 2131236646;
        public static int video_click_play = 2131236647;
        public static int video_collection_arrow = 2131236648;
        public static int video_collection_back = 2131236649;
        public static int video_danmu_close = 2131236653;
        public static int video_danmu_open = 2131236654;
        public static int video_danmu_write = 2131236655;
        public static int video_dialog_progress = 2131236656;
        public static int video_dialog_progress_bg = 2131236657;
        public static int video_enlarge = 2131236664;
        public static int video_error_normal = 2131236665;
        public static int video_error_pressed = 2131236666;
        public static int video_forward_icon = 2131236668;
        public static int video_loading_bg = 2131236675;
        public static int video_play_next = 2131236687;
        public static int video_play_pause = 2131236688;
        public static int video_play_start = 2131236689;
        public static int video_progress = 2131236690;
        public static int video_right_report = 2131236695;
        public static int video_seek_progress = 2131236696;
        public static int video_seek_thumb = 2131236697;
        public static int video_seek_thumb_normal = 2131236698;
        public static int video_seek_thumb_pressed = 2131236699;
        public static int video_setting_close = 2131236701;
        public static int video_setting_more = 2131236702;
        public static int video_share = 2131236703;
        public static int video_shotscreen = 2131236704;
        public static int video_shrink = 2131236705;
        public static int video_small_close = 2131236706;
        public static int video_title_bg = 2131236708;
        public static int video_volume_icon = 2131236724;
        public static int video_volume_icon_mute = 2131236725;
        public static int video_volume_progress_bg = 2131236726;
        public static int video_writenote = 2131236727;
    }

    public static final class Id {
        private Id() {
        }

        public static int ad_full_id = 2131296413;
        public static int ad_small_id = 2131296414;
        public static int app_video_brightness_box = 2131296472;
        public static int back = 2131296540;
        public static int back_tiny = 2131296547;
        public static int bottom_land = 2131296631;
        public static int bottom_port = 2131296638;
        public static int bottom_start = 2131296640;
        public static int clarity = 2131297307;
        public static int click_Collection = 2131297334;
        public static int close = 2131297346;
        public static int close2 = 2131297347;
        public static int collection = 2131297355;
        public static int content = 2131297387;
        public static int current = 2131297498;
        public static int danmu = 2131297535;
        public static int danmu_write = 2131297537;
        public static int duration_image_tip = 2131297714;
        public static int fullScreen = 2131298119;
        public static int full_id = 2131298120;
        public static int ivDanmu = 2131298631;
        public static int ivMore = 2131298715;
        public static int ivReport = 2131298756;
        public static int ivShare = 2131298783;
        public static int iv_center_play_next = 2131298884;
        public static int iv_center_play_pre = 2131298885;
        public static int land_current_time = 2131299233;
        public static int land_danmu_write = 2131299234;
        public static int land_fullScreen = 2131299235;
        public static int land_progress = 2131299236;
        public static int land_start = 2131299237;
        public static int land_time_divid = 2131299238;
        public static int land_total_time = 2131299239;
        public static int layout_bottom = 2131299262;
        public static int layout_center_control = 2131299266;
        public static int layout_left = 2131299281;
        public static int layout_loading = 2131299282;
        public static int layout_right = 2131299290;
        public static int layout_top = 2131299298;
        public static int line = 2131299339;
        public static int llTopRight = 2131299531;
        public static int loading = 2131299839;
        public static int lock_screen = 2131299865;
        public static int menu_collection = 2131300061;
        public static int menu_introduction = 2131300063;
        public static int pb_loading = 2131300421;
        public static int play_next = 2131300470;
        public static int progress = 2131300502;
        public static int render_id = 2131300773;
        public static int rewind_next = 2131300807;
        public static int rewind_pre = 2131300808;
        public static int right_button = 2131300834;
        public static int rlButtons = 2131300889;
        public static int rlCollection = 2131300911;
        public static int rlControl = 2131300925;
        public static int rlMark = 2131301032;
        public static int rlSelf = 2131301123;
        public static int rlSetting = 2131301127;
        public static int rlTop = 2131301153;
        public static int rl_title = 2131301452;
        public static int rvClarity = 2131301533;
        public static int rvSpeed = 2131301548;
        public static int rv_Collection = 2131301556;
        public static int rv_clarity = 2131301573;
        public static int rv_collection = 2131301579;
        public static int rv_language_list = 2131301605;
        public static int rv_speed = 2131301633;
        public static int shot_screen = 2131301912;
        public static int small_close = 2131301957;
        public static int small_id = 2131301958;
        public static int speed = 2131301980;
        public static int start = 2131302014;
        public static int surface_container = 2131302092;
        public static int thumb = 2131302261;
        public static int timeDivid = 2131302265;
        public static int title = 2131302289;
        public static int total = 2131302369;
        public static int tvCollectionTag = 2131302501;
        public static int tvItem = 2131302679;
        public static int tvTitle = 2131303091;
        public static int tv_chinese = 2131303276;
        public static int tv_current = 2131303361;
        public static int tv_duration = 2131303413;
        public static int tv_english = 2131303434;
        public static int tv_introduction = 2131303504;
        public static int tv_item = 2131303517;
        public static int tv_reload = 2131303796;
        public static int tv_subtitle = 2131303920;
        public static int tv_tag_clarity = 2131303935;
        public static int tv_tag_speed = 2131303938;
        public static int tv_translate = 2131304009;
        public static int videoPlayer = 2131304386;
        public static int video_brightness_icon = 2131304389;
        public static int video_brightness_progressbar = 2131304390;
        public static int volume_icon = 2131304613;
        public static int volume_progressbar = 2131304614;
        public static int write_note = 2131304713;
    }

    public static final class layout {
        private layout() {
        }

        public static int dialog_setting_more = 2131493749;
        public static int item_clarity_horizon = 2131494343;
        public static int item_language_horizon = 2131494512;
        public static int item_rv_video_clarity = 2131494707;
        public static int item_rv_video_collection_view = 2131494708;
        public static int item_rv_video_speed = 2131494709;
        public static int item_speed_horizon = 2131494748;
        public static int layout_video_extend = 2131494940;
        public static int layout_video_standard = 2131494941;
        public static int video_brightness = 2131495687;
        public static int video_layout_standard = 2131495692;
        public static int video_progress_dialog = 2131495696;
        public static int video_volume_dialog = 2131495706;
        public static int view_language_list = 2131495795;
        public static int view_video_attachment_control = 2131495926;
        public static int view_video_attachment_top = 2131495927;
        public static int view_video_clarity = 2131495929;
        public static int view_video_control = 2131495930;
        public static int view_video_extend_control = 2131495933;
        public static int view_video_extend_port_bottom = 2131495934;
        public static int view_video_extend_top = 2131495935;
        public static int view_video_land_bottom = 2131495936;
        public static int view_video_land_extend_bottom = 2131495937;
        public static int view_video_land_list_bottom = 2131495938;
        public static int view_video_port_attachement_bottom = 2131495942;
        public static int view_video_port_bottom = 2131495943;
        public static int view_video_right_tab = 2131495946;
        public static int view_video_speed = 2131495948;
        public static int view_video_top = 2131495950;
    }

    public static final class string {
        private string() {
        }

        public static int accessibility_back_content_description = 2131886178;
        public static int accessibility_danmu_content_description = 2131886180;
        public static int accessibility_error_content_description = 2131886182;
        public static int accessibility_fast_next_description = 2131886183;
        public static int accessibility_fast_pre_description = 2131886184;
        public static int accessibility_more_content_description = 2131886185;
        public static int accessibility_pause_content_description = 2131886186;
        public static int accessibility_play_content_description = 2131886187;
        public static int accessibility_report_content_description = 2131886188;
        public static int accessibility_share_content_description = 2131886191;
        public static int accessibility_zoom_content_description = 2131886194;
        public static int clarity_HD = 2131886782;
        public static int clarity_MD = 2131886783;
        public static int clarity_SD = 2131886784;
        public static int clarity_tag = 2131886785;
        public static int collection = 2131886966;
        public static int net_connection_closed_message = 2131889640;
        public static int no_net = 2131889721;
        public static int no_url = 2131889753;
        public static int play_error_tip = 2131890591;
        public static int speed = 2131891541;
        public static int speed_1 = 2131891542;
        public static int tips_not_wifi = 2131891952;
        public static int tips_not_wifi_cancel = 2131891953;
        public static int tips_not_wifi_confirm = 2131891954;
        public static int translate = 2131892172;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 2131951639;
        public static int Theme_AppCompat_Black = 2131952335;
        public static int Theme_AppCompat_Full = 2131952349;
        public static int settingDialog = 2131953061;
        public static int video_download_progrss = 2131953140;
        public static int video_popup_toast_anim = 2131953141;
        public static int video_style_dialog_progress = 2131953142;
        public static int video_vertical_progressBar = 2131953143;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] download = {
                2130969095, 2130969096, 2130969097, 2130969098,
                2130969099, 2130969100
        };
        public static int download_download_bg_line_color = 0;
        public static int download_download_bg_line_width = 1;
        public static int download_download_line_color = 2;
        public static int download_download_line_width = 3;
        public static int download_download_text_color = 4;
        public static int download_download_text_size = 5;
        public static int[] play = {
                2130969893, 2130969894, 2130969895, 2130969896
        };
        public static int play_play_bg_line_color = 0;
        public static int play_play_bg_line_width = 1;
        public static int play_play_line_color = 2;
        public static int play_play_line_width = 3;
    }
}
