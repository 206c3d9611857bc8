package com.elnoren.scan.hms;

public final class R {

    public static final class id {
        private id() {}
        public static int bottom_view = 2131296641;
        public static int btn_submit = 2131297033;
        public static int etISBN = 2131297837;
        public static int et_input = 2131297879;
        public static int finder_view = 2131297965;
        public static int loading_view = 2131299852;
        public static int rim = 2131300843;
        public static int scan_area = 2131301692;
        public static int toolbar = 2131302318;
        public static int tv_flash = 2131303452;
        public static int tv_left = 2131303568;
        public static int tv_option = 2131303688;
        public static int tv_option2 = 2131303690;
        public static int tv_title = 2131303982;
    }

    public static final class anim {
        private anim() {}
        public static int cxscan_activity_slide_in_right = 2130772038;
        public static int cxscan_activity_slide_out_right = 2130772039;
    }

    public static final class color {
        private color() {}
        public static int cxscan_colorAccent = 2131100187;
        public static int cxscan_colorPrimary = 2131100188;
        public static int cxscan_colorPrimaryDark = 2131100189;
        public static int cxscan_contents_text = 2131100190;
        public static int cxscan_encode_view = 2131100191;
        public static int cxscan_possible_result_points = 2131100192;
        public static int cxscan_result_minor_text = 2131100193;
        public static int cxscan_result_points = 2131100194;
        public static int cxscan_result_text = 2131100195;
        public static int cxscan_status_text = 2131100196;
        public static int cxscan_subtitleTextColor = 2131100197;
        public static int cxscan_titleTextColor = 2131100198;
        public static int cxscan_transparent = 2131100199;
        public static int cxscan_viewfinder_laser = 2131100200;
        public static int cxscan_viewfinder_mask = 2131100201;
    }

    public static final class drawable {
        private drawable() {}
        public static int cxscan_input_stroke = 2131232259;
        public static int cxscan_isbn_blue_bg = 2131232260;
        public static int cxscan_isbn_blue_normal_xml = 2131232261;
        public static int cxscan_isbn_blue_pressed_xml = 2131232262;
        public static int cxscan_layout_zoom_control_background = 2131232263;
        public static int cxscan_seekbar_progress = 2131232264;
    }

    public static final class layout {
        private layout() {}
        public static int activity_scan_hms = 2131493247;
        public static int cxscan_activity_input_isbn = 2131493678;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int cxscan_flashlight_off = 2131689586;
        public static int cxscan_flashlight_on = 2131689587;
        public static int cxscan_ic_album = 2131689588;
        public static int cxscan_ic_input = 2131689589;
        public static int cxscan_ic_toolbar_back_white = 2131689590;
        public static int cxscan_ic_zoom_minus = 2131689591;
        public static int cxscan_ic_zoom_plus = 2131689592;
        public static int cxscan_scan_line = 2131689593;
        public static int cxscan_seekbar_thumb = 2131689594;
    }

    public static final class string {
        private string() {}
        public static int cxscan_activity_scan = 2131887779;
        public static int cxscan_album = 2131887780;
        public static int cxscan_close = 2131887781;
        public static int cxscan_empty_result = 2131887782;
        public static int cxscan_input = 2131887783;
        public static int cxscan_input_isbn = 2131887784;
        public static int cxscan_ok = 2131887785;
        public static int cxscan_request_permission_rationale_camera = 2131887786;
        public static int cxscan_request_permission_rationale_read_external_storage = 2131887787;
        public static int cxscan_request_permission_setting_camera = 2131887788;
        public static int cxscan_request_permission_setting_read_external_storage = 2131887789;
        public static int cxscan_scaing = 2131887790;
        public static int cxscan_scan_tips = 2131887791;
        public static int cxscan_settings = 2131887792;
        public static int cxscan_tip = 2131887793;
        public static int cxscan_turn_off_flash_light = 2131887794;
        public static int cxscan_turn_on_flash_light = 2131887795;
    }

    public static final class style {
        private style() {}
        public static int cxscan_ActivityNoAnimation = 2131952963;
        public static int cxscan_ActivityScan = 2131952964;
        public static int cxscan_ActivitySlideRightAnimation = 2131952965;
        public static int cxscan_AppTheme = 2131952966;
        public static int cxscan_Button = 2131952967;
        public static int cxscan_SeekBar = 2131952968;
    }
}
