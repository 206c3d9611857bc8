package com.elnoren.imageeditlibrary;

public final class R {
    public static final class anim {
        private anim() {}

        public static int image_edit_anim_in = 2130772056;
        public static int image_edit_anim_out = 2130772057;
        public static int image_edit_in_bottom_to_top = 2130772058;
        public static int image_edit_no_anim = 2130772059;
        public static int image_edit_out_bottom_to_top = 2130772060;
        public static int image_edit_toolbar_in_bottom = 2130772061;
        public static int image_edit_toolbar_out_bottom = 2130772062;
    }

    public static final class attr {
        private attr() {}

        public static int image_edit_backColor = 2130969345;
        public static int image_edit_backWidth = 2130969346;
        public static int image_edit_cropAspectRatioX = 2130969347;
        public static int image_edit_cropAspectRatioY = 2130969348;
        public static int image_edit_cropAutoZoomEnabled = 2130969349;
        public static int image_edit_cropBackgroundColor = 2130969350;
        public static int image_edit_cropBorderCornerColor = 2130969351;
        public static int image_edit_cropBorderCornerLength = 2130969352;
        public static int image_edit_cropBorderCornerOffset = 2130969353;
        public static int image_edit_cropBorderCornerThickness = 2130969354;
        public static int image_edit_cropBorderLineColor = 2130969355;
        public static int image_edit_cropBorderLineThickness = 2130969356;
        public static int image_edit_cropFixAspectRatio = 2130969357;
        public static int image_edit_cropFlipHorizontally = 2130969358;
        public static int image_edit_cropFlipVertically = 2130969359;
        public static int image_edit_cropGuidelines = 2130969360;
        public static int image_edit_cropGuidelinesColor = 2130969361;
        public static int image_edit_cropGuidelinesThickness = 2130969362;
        public static int image_edit_cropInitialCropWindowPaddingRatio = 2130969363;
        public static int image_edit_cropMaxCropResultHeightPX = 2130969364;
        public static int image_edit_cropMaxCropResultWidthPX = 2130969365;
        public static int image_edit_cropMaxZoom = 2130969366;
        public static int image_edit_cropMinCropResultHeightPX = 2130969367;
        public static int image_edit_cropMinCropResultWidthPX = 2130969368;
        public static int image_edit_cropMinCropWindowHeight = 2130969369;
        public static int image_edit_cropMinCropWindowWidth = 2130969370;
        public static int image_edit_cropMultiTouchEnabled = 2130969371;
        public static int image_edit_cropSaveBitmapToInstanceState = 2130969372;
        public static int image_edit_cropScaleType = 2130969373;
        public static int image_edit_cropShape = 2130969374;
        public static int image_edit_cropShowCropOverlay = 2130969375;
        public static int image_edit_cropShowProgressBar = 2130969376;
        public static int image_edit_cropSnapRadius = 2130969377;
        public static int image_edit_cropTouchRadius = 2130969378;
        public static int image_edit_progColor = 2130969379;
        public static int image_edit_progFirstColor = 2130969380;
        public static int image_edit_progStartColor = 2130969381;
        public static int image_edit_progWidth = 2130969382;
        public static int image_edit_progress = 2130969383;
    }

    public static final class color {
        private color() {}

        public static int image_edit_bg_color_f5f6f8 = 2131100408;
        public static int image_edit_bg_gray = 2131100409;
        public static int image_edit_black = 2131100410;
        public static int image_edit_blue = 2131100411;
        public static int image_edit_bottom_banner_bg = 2131100412;
        public static int image_edit_elnoren_blue = 2131100413;
        public static int image_edit_color_333333 = 2131100414;
        public static int image_edit_color_808080 = 2131100415;
        public static int image_edit_color_af000000 = 2131100416;
        public static int image_edit_gray_ebebeb = 2131100417;
        public static int image_edit_green = 2131100418;
        public static int image_edit_line__spilt = 2131100419;
        public static int image_edit_magenta = 2131100420;
        public static int image_edit_materialcolorpicker__dribble = 2131100421;
        public static int image_edit_materialcolorpicker__white = 2131100422;
        public static int image_edit_red = 2131100423;
        public static int image_edit_transparent = 2131100424;
        public static int image_edit_white = 2131100425;
        public static int image_edit_yellow = 2131100426;
    }

    public static final class dimen {
        private dimen() {}

        public static int image_edit_bottom_banner_height = 2131165916;
        public static int image_edit_bottom_tool_detail_height = 2131165917;
        public static int image_edit_bottom_tool_paint_height = 2131165918;
        public static int image_edit_height_top_bar = 2131165919;
    }

    public static final class drawable {
        private drawable() {}

        public static int image_edit_bg_menu_btn_cancle_normal = 2131234484;
        public static int image_edit_bg_menu_btn_cancle_pressed = 2131234485;
        public static int image_edit_bg_menu_btn_sure_normal = 2131234486;
        public static int image_edit_bg_menu_btn_sure_pressed = 2131234487;
        public static int image_edit_custom_seekbar_bg = 2131234488;
        public static int image_edit_edit_image_brush_mosaic_btn = 2131234489;
        public static int image_edit_edit_image_brush_mosaic_btn_select = 2131234490;
        public static int image_edit_edit_image_brush_mosaic_selector = 2131234491;
        public static int image_edit_edit_image_crop_btn = 2131234492;
        public static int image_edit_edit_image_crop_btn_select = 2131234493;
        public static int image_edit_edit_image_crop_selector = 2131234494;
        public static int image_edit_edit_image_emotion_btn = 2131234495;
        public static int image_edit_edit_image_emotion_btn_select = 2131234496;
        public static int image_edit_edit_image_emotion_selector = 2131234497;
        public static int image_edit_edit_image_mosaic_tool_btn = 2131234498;
        public static int image_edit_edit_image_mosaic_tool_btn_select = 2131234499;
        public static int image_edit_edit_image_mosaic_tool_selector = 2131234500;
        public static int image_edit_edit_image_palette = 2131234501;
        public static int image_edit_edit_image_pattle_btn = 2131234502;
        public static int image_edit_edit_image_pattle_btn_select = 2131234503;
        public static int image_edit_edit_image_pen_tool_btn = 2131234504;
        public static int image_edit_edit_image_pen_tool_btn_select = 2131234505;
        public static int image_edit_edit_image_pen_tool_selector = 2131234506;
        public static int image_edit_edit_image_revoke_btn = 2131234507;
        public static int image_edit_edit_image_text_tool_btn = 2131234508;
        public static int image_edit_edit_image_text_tool_btn_select = 2131234509;
        public static int image_edit_edit_image_text_tool_selector = 2131234510;
        public static int image_edit_edit_image_traditional_mosaic_btn = 2131234511;
        public static int image_edit_edit_image_traditional_mosaic_btn_select = 2131234512;
        public static int image_edit_edit_image_traditional_mosaic_selector = 2131234513;
        public static int image_edit_grid_option_white_bg = 2131234514;
        public static int image_edit_hi4 = 2131234515;
        public static int image_edit_ic_option_cloud = 2131234516;
        public static int image_edit_ic_option_save = 2131234517;
        public static int image_edit_ic_option_send = 2131234518;
        public static int image_edit_ic_option_share = 2131234519;
        public static int image_edit_icon_add_text_bg = 2131234520;
        public static int image_edit_icon_add_text_bg_selected = 2131234521;
        public static int image_edit_icon_btn_contarct = 2131234522;
        public static int image_edit_icon_btn_contarct_select = 2131234523;
        public static int image_edit_icon_btn_definit = 2131234524;
        public static int image_edit_icon_btn_definit_select = 2131234525;
        public static int image_edit_icon_btn_lum = 2131234526;
        public static int image_edit_icon_btn_lum_select = 2131234527;
        public static int image_edit_icon_btn_staurn = 2131234528;
        public static int image_edit_icon_btn_staurn_select = 2131234529;
        public static int image_edit_icon_reset_able = 2131234530;
        public static int image_edit_icon_reset_enable = 2131234531;
        public static int image_edit_icon_roote = 2131234532;
        public static int image_edit_icon_seekbar_thumb = 2131234533;
        public static int image_edit_icon_water_mark_font_download = 2131234534;
        public static int image_edit_icon_watermark_close = 2131234535;
        public static int image_edit_icon_watermark_float_alpha_percent = 2131234536;
        public static int image_edit_icon_watermark_ok = 2131234537;
        public static int image_edit_icon_watermark_replace = 2131234538;
        public static int image_edit_icon_watermark_scale = 2131234539;
        public static int image_edit_icon_watermark_seekbar_thumb = 2131234540;
        public static int image_edit_icon_watermark_tiled_horizontal = 2131234541;
        public static int image_edit_icon_watermark_tiled_horizontal_selected = 2131234542;
        public static int image_edit_icon_watermark_tiled_oblique = 2131234543;
        public static int image_edit_icon_watermark_tiled_oblique_selected = 2131234544;
        public static int image_edit_loading_bg = 2131234545;
        public static int image_edit_menu_btn_cancle_bg = 2131234546;
        public static int image_edit_menu_btn_sure_bg = 2131234547;
        public static int image_edit_option_grid_item_bg = 2131234548;
        public static int image_edit_palette_contract_select = 2131234549;
        public static int image_edit_palette_definit_select = 2131234550;
        public static int image_edit_palette_lum_select = 2131234551;
        public static int image_edit_palette_satura_select = 2131234552;
        public static int image_edit_seekbar_style = 2131234553;
        public static int image_edit_selector_btn_reset = 2131234554;
        public static int image_edit_shape_common_bg_pw_bottom = 2131234555;
        public static int image_edit_shape_range_bg = 2131234556;
        public static int image_edit_shape_range_black_bg = 2131234557;
        public static int image_edit_shape_range_blue_bg = 2131234558;
        public static int image_edit_shape_range_green_bg = 2131234559;
        public static int image_edit_shape_range_pink_bg = 2131234560;
        public static int image_edit_shape_range_purple_bg = 2131234561;
        public static int image_edit_shape_range_red_bg = 2131234562;
        public static int image_edit_shape_range_white_bg = 2131234563;
        public static int image_edit_shape_range_yellow_bg = 2131234564;
        public static int image_edit_sticker_delete = 2131234565;
        public static int image_edit_sticker_rotate = 2131234566;
        public static int image_edit_switch_background = 2131234567;
        public static int image_edit_watermark_selector_font = 2131234568;
        public static int image_edit_watermark_selector_format = 2131234569;
        public static int image_edit_watermark_selector_format_horizontal = 2131234570;
        public static int image_edit_watermark_selector_format_oblique = 2131234571;
        public static int image_edit_watermark_selector_panel_title = 2131234572;
    }

    public static final class id_2 {
        private id_2() {}

        public static int CropOverlayView = 2131296272;
        public static int CropProgressBar = 2131296273;
        public static int ImageView_image = 2131296283;
        public static int action_base = 2131296380;
        public static int action_flower = 2131296384;
        public static int action_ground_glass = 2131296385;
        public static int apply = 2131296475;
        public static int back_btn = 2131296541;
        public static int banner = 2131296550;
        public static int banner_flipper = 2131296551;
        public static int btnCancel = 2131296702;
        public static int btn_Palette = 2131296845;
        public static int btn_crop = 2131296887;
        public static int btn_mosaic = 2131296946;
        public static int btn_paint = 2131296972;
        public static int btn_stickers = 2131297028;
        public static int btn_text = 2131297037;
        public static int button = 2131297059;
        public static int colorSelectorView = 2131297357;
        public static int colorSlider = 2131297358;
        public static int color_container = 2131297359;
        public static int cropImageView = 2131297476;
        public static int custom_paint_view = 2131297507;
        public static int et_container = 2131297872;
        public static int et_input = 2131297879;
        public static int flBottomView = 2131297980;
        public static int fl_container = 2131298006;
        public static int fl_crop_view = 2131298007;
        public static int fl_edit_above_mainmenu = 2131298010;
        public static int fl_edit_bottom_full = 2131298011;
        public static int fl_edit_bottom_height = 2131298012;
        public static int fl_fragment_continer = 2131298016;
        public static int fl_main_menu = 2131298026;
        public static int font_container = 2131298081;
        public static int image_edit_center = 2131298370;
        public static int image_edit_centerCrop = 2131298371;
        public static int image_edit_centerInside = 2131298372;
        public static int image_edit_fitCenter = 2131298373;
        public static int image_edit_off = 2131298374;
        public static int image_edit_on = 2131298375;
        public static int image_edit_onTouch = 2131298376;
        public static int image_edit_oval = 2131298377;
        public static int image_edit_rectangle = 2131298378;
        public static int ivDefinit = 2131298633;
        public static int ivHum = 2131298675;
        public static int ivLogo = 2131298707;
        public static int ivLum = 2131298709;
        public static int ivSatura = 2131298769;
        public static int iv_bg = 2131298869;
        public static int iv_close = 2131298901;
        public static int iv_download = 2131298932;
        public static int iv_font = 2131298944;
        public static int iv_format_horizontal = 2131298946;
        public static int iv_format_oblique = 2131298947;
        public static int iv_logo = 2131299018;
        public static int iv_ok = 2131299051;
        public static int iv_source = 2131299132;
        public static int iv_sticker_preview = 2131299138;
        public static int layout_alpha = 2131299261;
        public static int layout_color = 2131299267;
        public static int layout_format = 2131299276;
        public static int layout_tiled = 2131299295;
        public static int llBottom = 2131299407;
        public static int llBtnContaner = 2131299413;
        public static int llContaner = 2131299426;
        public static int llDefinit = 2131299436;
        public static int llHum = 2131299452;
        public static int llLum = 2131299470;
        public static int llSatura = 2131299506;
        public static int ll_revert = 2131299713;
        public static int ll_title = 2131299758;
        public static int loading = 2131299839;
        public static int main_image = 2131300001;
        public static int menu = 2131300057;
        public static int mosaic_view = 2131300103;
        public static int paint_revoke = 2131300367;
        public static int panel_bottom = 2131300369;
        public static int pb_loading = 2131300421;
        public static int progress = 2131300502;
        public static int progress_view = 2131300512;
        public static int revoke = 2131300805;
        public static int rlBlack = 2131300875;
        public static int rlBlue = 2131300876;
        public static int rlBottom = 2131300878;
        public static int rlGreen = 2131300957;
        public static int rlPink = 2131301066;
        public static int rlPurple = 2131301074;
        public static int rlRed = 2131301087;
        public static int rlWhite = 2131301182;
        public static int rlYellow = 2131301183;
        public static int rl_bg = 2131301204;
        public static int rl_fragment = 2131301280;
        public static int rl_sticker_panel = 2131301434;
        public static int rlpop = 2131301499;
        public static int rootContainer = 2131301505;
        public static int rv_color = 2131301580;
        public static int rv_options = 2131301617;
        public static int save_btn = 2131301653;
        public static int sbDefinit = 2131301659;
        public static int sbHum = 2131301661;
        public static int sbLum = 2131301663;
        public static int sbSatura = 2131301666;
        public static int seekbar_alpha = 2131301839;
        public static int sticker_panel = 2131302032;
        public static int sticker_view = 2131302033;
        public static int switch_tiled = 2131302137;
        public static int text_input = 2131302240;
        public static int titleBar = 2131302290;
        public static int toolbar = 2131302318;
        public static int toolbar_panel = 2131302326;
        public static int tvCancle = 2131302461;
        public static int tvCrop = 2131302530;
        public static int tvDefinit = 2131302542;
        public static int tvHum = 2131302648;
        public static int tvLum = 2131302771;
        public static int tvReset = 2131302943;
        public static int tvRoote = 2131302965;
        public static int tvSatura = 2131302975;
        public static int tv_alpha_percent = 2131303197;
        public static int tv_cancel = 2131303252;
        public static int tv_font = 2131303461;
        public static int tv_image = 2131303493;
        public static int tv_left = 2131303568;
        public static int tv_right = 2131303824;
        public static int tv_style = 2131303911;
        public static int tv_text = 2131303950;
        public static int tv_title = 2131303982;
        public static int viewTag = 2131304495;
        public static int view_circle = 2131304513;
        public static int view_color = 2131304514;
        public static int view_container = 2131304516;
        public static int view_font = 2131304545;
        public static int view_format_horizontal = 2131304546;
        public static int view_format_oblique = 2131304547;
        public static int view_loading = 2131304559;
        public static int view_style = 2131304576;
        public static int view_title = 2131304580;
    }

    public static final class layout {
        private layout() {}

        public static int image_edit_activity_fragment_continer = 2131494251;
        public static int image_edit_activity_image_edit = 2131494252;
        public static int image_edit_activity_palette = 2131494253;
        public static int image_edit_bottom_options_window_view = 2131494254;
        public static int image_edit_crop_image_activity = 2131494255;
        public static int image_edit_crop_image_fragment = 2131494256;
        public static int image_edit_crop_image_view = 2131494257;
        public static int image_edit_edit_image_header = 2131494258;
        public static int image_edit_fragment_edit_image_add_text = 2131494259;
        public static int image_edit_fragment_edit_image_main_menu = 2131494260;
        public static int image_edit_fragment_edit_image_sticker_type = 2131494261;
        public static int image_edit_fragment_edit_paint = 2131494262;
        public static int image_edit_fragment_mosaic = 2131494263;
        public static int image_edit_fragment_palette = 2131494264;
        public static int image_edit_grid_options_panel_view = 2131494265;
        public static int image_edit_item_add_text_color = 2131494266;
        public static int image_edit_option_grid_item_view = 2131494267;
        public static int image_edit_option_window_item_view = 2131494268;
        public static int image_edit_save_loading_view = 2131494269;
        public static int image_edit_view_add_text_color = 2131494270;
        public static int image_edit_view_main_color_selector = 2131494271;
        public static int image_edit_view_menu_btn = 2131494272;
        public static int image_edit_watermark_activity = 2131494273;
        public static int image_edit_watermark_activity_select = 2131494274;
        public static int image_edit_watermark_activity_text_edit = 2131494275;
        public static int image_edit_watermark_item_color = 2131494276;
        public static int image_edit_watermark_item_font = 2131494277;
        public static int image_edit_watermark_view_alpha_popup_window = 2131494278;
        public static int image_edit_watermark_view_loading = 2131494279;
        public static int image_edit_watermark_view_panel = 2131494280;
        public static int image_edit_window_image_menu = 2131494281;
    }

    public static final class string {
        private string() {}

        public static int image_edit_apply = 2131888603;
        public static int image_edit_bright = 2131888604;
        public static int image_edit_cancel = 2131888605;
        public static int image_edit_clarity = 2131888606;
        public static int image_edit_confirm = 2131888607;
        public static int image_edit_contrast = 2131888608;
        public static int image_edit_crop = 2131888609;
        public static int image_edit_crop_image_activity_no_permissions = 2131888610;
        public static int image_edit_edit = 2131888612;
        public static int image_edit_exit_without_save = 2131888613;
        public static int image_edit_forward = 2131888614;
        public static int image_edit_input_hint = 2131888615;
        public static int image_edit_mosaic = 2131888616;
        public static int image_edit_no_choose = 2131888617;
        public static int image_edit_pick_image_intent_chooser_title = 2131888618;
        public static int image_edit_replace_image = 2131888619;
        public static int image_edit_saturation = 2131888620;
        public static int image_edit_save = 2131888621;
        public static int image_edit_save_error = 2131888622;
        public static int image_edit_save_image = 2131888623;
        public static int image_edit_save_to_cloud = 2131888624;
        public static int image_edit_saving_image = 2131888625;
        public static int image_edit_stickers = 2131888626;
        public static int image_edit_text = 2131888627;
    }

    public static final class style {
        private style() {}

        public static int image_edit_AppButtonStyle = 2131952986;
        public static int image_edit_AppTheme = 2131952987;
        public static int image_edit_AppTheme_Transparent = 2131952988;
        public static int image_edit_CustomSeekbarStyle = 2131952989;
        public static int image_edit_btn_menu_style = 2131952990;
        public static int image_edit_menu_text_black = 2131952991;
        public static int image_edit_popupwindow_anmation = 2131952992;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] image_edit_CircularProgressView = { 2130969345, 2130969346, 2130969379, 2130969380, 2130969381, 2130969382, 2130969383 };

        public static int image_edit_CircularProgressView_image_edit_backColor = 0;
        public static int image_edit_CircularProgressView_image_edit_backWidth = 1;
        public static int image_edit_CircularProgressView_image_edit_progColor = 2;
        public static int image_edit_CircularProgressView_image_edit_progFirstColor = 3;
        public static int image_edit_CircularProgressView_image_edit_progStartColor = 4;
        public static int image_edit_CircularProgressView_image_edit_progWidth = 5;
        public static int image_edit_CircularProgressView_image_edit_progress = 6;
        public static int[] image_edit_CropImageView = { 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969368, 2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969377, 2130969378 };

        public static int image_edit_CropImageView_image_edit_cropAspectRatioX = 0;
        public static int image_edit_CropImageView_image_edit_cropAspectRatioY = 1;
        public static int image_edit_CropImageView_image_edit_cropAutoZoomEnabled = 2;
        public static int image_edit_CropImageView_image_edit_cropBackgroundColor = 3;
        public static int image_edit_CropImageView_image_edit_cropBorderCornerColor = 4;
        public static int image_edit_CropImageView_image_edit_cropBorderCornerLength = 5;
        public static int image_edit_CropImageView_image_edit_cropBorderCornerOffset = 6;
        public static int image_edit_CropImageView_image_edit_cropBorderCornerThickness = 7;
        public static int image_edit_CropImageView_image_edit_cropBorderLineColor = 8;
        public static int image_edit_CropImageView_image_edit_cropBorderLineThickness = 9;
        public static int image_edit_CropImageView_image_edit_cropFixAspectRatio = 10;
        public static int image_edit_CropImageView_image_edit_cropFlipHorizontally = 11;
        public static int image_edit_CropImageView_image_edit_cropFlipVertically = 12;
        public static int image_edit_CropImageView_image_edit_cropGuidelines = 13;
        public static int image_edit_CropImageView_image_edit_cropGuidelinesColor = 14;
        public static int image_edit_CropImageView_image_edit_cropGuidelinesThickness = 15;
        public static int image_edit_CropImageView_image_edit_cropInitialCropWindowPaddingRatio = 16;
        public static int image_edit_CropImageView_image_edit_cropMaxCropResultHeightPX = 17;
        public static int image_edit_CropImageView_image_edit_cropMaxCropResultWidthPX = 18;
        public static int image_edit_CropImageView_image_edit_cropMaxZoom = 19;
        public static int image_edit_CropImageView_image_edit_cropMinCropResultHeightPX = 20;
        public static int image_edit_CropImageView_image_edit_cropMinCropResultWidthPX = 21;
        public static int image_edit_CropImageView_image_edit_cropMinCropWindowHeight = 22;
        public static int image_edit_CropImageView_image_edit_cropMinCropWindowWidth = 23;
        public static int image_edit_CropImageView_image_edit_cropMultiTouchEnabled = 24;
        public static int image_edit_CropImageView_image_edit_cropSaveBitmapToInstanceState = 25;
        public static int image_edit_CropImageView_image_edit_cropScaleType = 26;
        public static int image_edit_CropImageView_image_edit_cropShape = 27;
        public static int image_edit_CropImageView_image_edit_cropShowCropOverlay = 28;
        public static int image_edit_CropImageView_image_edit_cropShowProgressBar = 29;
        public static int image_edit_CropImageView_image_edit_cropSnapRadius = 30;
        public static int image_edit_CropImageView_image_edit_cropTouchRadius = 31;
    }
}
