package com.elnoren.reader;

public final class R {

    public static final class anim {
        public static int lib_reader_anim_no = 2130772069;
        public static int lib_reader_anim_slide_in_bottom = 2130772070;
        public static int lib_reader_anim_slide_out_bottom = 2130772071;
        public static int lib_reader_popup_alpha_in = 2130772072;
        public static int lib_reader_popup_alpha_out = 2130772073;
        public static int lib_reader_popup_scale_enter = 2130772074;
        public static int lib_reader_popup_scale_exit = 2130772075;

        private anim() {
        }
    }

    public static final class attr {
        public static int lib_reader_header_background = 2130969547;
        public static int lib_reader_header_modes = 2130969548;
        public static int lib_reader_header_text_color = 2130969549;
        public static int lib_reader_ncb_color = 2130969550;
        public static int lib_reader_ncb_text = 2130969551;
        public static int lib_reader_riv_border_color = 2130969552;
        public static int lib_reader_riv_border_width = 2130969553;
        public static int lib_reader_riv_corner_radius = 2130969554;
        public static int lib_reader_riv_mutate_background = 2130969555;
        public static int lib_reader_riv_oval = 2130969556;
        public static int lib_reader_riv_tile_mode = 2130969557;
        public static int lib_reader_riv_tile_mode_x = 2130969558;
        public static int lib_reader_riv_tile_mode_y = 2130969559;
        public static int lib_reader_scaleType = 2130969560;
        public static int lib_reader_tl_divider_color = 2130969561;
        public static int lib_reader_tl_divider_padding = 2130969562;
        public static int lib_reader_tl_divider_width = 2130969563;
        public static int lib_reader_tl_indicator_anim_duration = 2130969564;
        public static int lib_reader_tl_indicator_anim_enable = 2130969565;
        public static int lib_reader_tl_indicator_bounce_enable = 2130969566;
        public static int lib_reader_tl_indicator_color = 2130969567;
        public static int lib_reader_tl_indicator_corner_radius = 2130969568;
        public static int lib_reader_tl_indicator_gravity = 2130969569;
        public static int lib_reader_tl_indicator_height = 2130969570;
        public static int lib_reader_tl_indicator_margin_bottom = 2130969571;
        public static int lib_reader_tl_indicator_margin_left = 2130969572;
        public static int lib_reader_tl_indicator_margin_right = 2130969573;
        public static int lib_reader_tl_indicator_margin_top = 2130969574;
        public static int lib_reader_tl_indicator_style = 2130969575;
        public static int lib_reader_tl_indicator_width = 2130969576;
        public static int lib_reader_tl_indicator_width_equal_title = 2130969577;
        public static int lib_reader_tl_tab_padding = 2130969578;
        public static int lib_reader_tl_tab_space_equal = 2130969579;
        public static int lib_reader_tl_tab_width = 2130969580;
        public static int lib_reader_tl_textAllCaps = 2130969581;
        public static int lib_reader_tl_textBold = 2130969582;
        public static int lib_reader_tl_textSelectColor = 2130969583;
        public static int lib_reader_tl_textUnselectColor = 2130969584;
        public static int lib_reader_tl_textsize = 2130969585;
        public static int lib_reader_tl_underline_color = 2130969586;
        public static int lib_reader_tl_underline_gravity = 2130969587;
        public static int lib_reader_tl_underline_height = 2130969588;

        private attr() {
        }
    }

    public static final class color {
        public static int lib_reader_catalog_page_number = 2131100457;
        public static int lib_reader_catalog_page_number_night = 2131100458;
        public static int lib_reader_catalog_page_number_selected = 2131100459;
        public static int lib_reader_catalog_page_number_selected_night = 2131100460;
        public static int lib_reader_catalog_title = 2131100461;
        public static int lib_reader_catalog_title_night = 2131100462;
        public static int lib_reader_catalog_title_selected = 2131100463;
        public static int lib_reader_catalog_title_selected_night = 2131100464;
        public static int lib_reader_chapter = 2131100465;
        public static int lib_reader_chapter_night = 2131100466;
        public static int lib_reader_colorAccent = 2131100467;
        public static int lib_reader_colorPrimary = 2131100468;
        public static int lib_reader_colorPrimaryDark = 2131100469;
        public static int lib_reader_color_333333 = 2131100470;
        public static int lib_reader_color_999999 = 2131100471;
        public static int lib_reader_color_cccccc = 2131100472;
        public static int lib_reader_color_eyes_protect_color = 2131100473;
        public static int lib_reader_color_note_item_blue = 2131100474;
        public static int lib_reader_color_note_item_green = 2131100475;
        public static int lib_reader_color_note_item_purple = 2131100476;
        public static int lib_reader_color_note_item_red = 2131100477;
        public static int lib_reader_color_note_item_yellow = 2131100478;
        public static int lib_reader_color_pdz_blue = 2131100479;
        public static int lib_reader_color_pdz_item_delete_color = 2131100480;
        public static int lib_reader_color_pdz_item_divider = 2131100481;
        public static int lib_reader_color_pdz_item_text_normal = 2131100482;
        public static int lib_reader_color_pdz_item_text_selected = 2131100483;
        public static int lib_reader_color_pdz_page_bg = 2131100484;
        public static int lib_reader_color_pdz_white = 2131100485;
        public static int lib_reader_color_seekbar_style_bg = 2131100486;
        public static int lib_reader_color_seekbar_style_progress = 2131100487;
        public static int lib_reader_color_selector_green = 2131100488;
        public static int lib_reader_color_selector_green_night = 2131100489;
        public static int lib_reader_color_selector_lib_purple = 2131100490;
        public static int lib_reader_color_selector_lib_purple_night = 2131100491;
        public static int lib_reader_color_selector_light_blue = 2131100492;
        public static int lib_reader_color_selector_light_blue_night = 2131100493;
        public static int lib_reader_color_selector_light_red = 2131100494;
        public static int lib_reader_color_selector_light_red_night = 2131100495;
        public static int lib_reader_dash_divider_color = 2131100496;
        public static int lib_reader_dash_divider_color_night = 2131100497;
        public static int lib_reader_delete_color = 2131100498;
        public static int lib_reader_divider_color = 2131100499;
        public static int lib_reader_high_light_select_color = 2131100500;
        public static int lib_reader_highlight_color_night = 2131100501;
        public static int lib_reader_mark_note_time = 2131100502;
        public static int lib_reader_mark_note_time_night = 2131100503;
        public static int lib_reader_navigation_tab = 2131100504;
        public static int lib_reader_navigation_tab_night = 2131100505;
        public static int lib_reader_navigation_tab_selected = 2131100506;
        public static int lib_reader_navigation_tab_selected_night = 2131100507;
        public static int lib_reader_page_background = 2131100508;
        public static int lib_reader_page_background_1 = 2131100509;
        public static int lib_reader_page_background_2 = 2131100510;
        public static int lib_reader_page_background_night = 2131100511;
        public static int lib_reader_page_foreground = 2131100512;
        public static int lib_reader_page_foreground_1 = 2131100513;
        public static int lib_reader_page_foreground_2 = 2131100514;
        public static int lib_reader_page_foreground_night = 2131100515;
        public static int lib_reader_page_text = 2131100516;
        public static int lib_reader_page_text_night = 2131100517;
        public static int lib_reader_paging = 2131100518;
        public static int lib_reader_paging_night = 2131100519;
        public static int lib_reader_pull_down_bookmark_background_color = 2131100520;
        public static int lib_reader_pull_down_bookmark_background_color_night = 2131100521;
        public static int lib_reader_pull_down_bookmark_text_color = 2131100522;
        public static int lib_reader_pull_down_bookmark_text_color_night = 2131100523;
        public static int lib_reader_thumb_green_color = 2131100524;
        public static int lib_reader_thumb_white_color = 2131100525;
        public static int lib_reader_thumb_yellow_color = 2131100526;
        public static int lib_reader_toolbar_text = 2131100527;
        public static int lib_reader_toolbar_text_night = 2131100528;

        private color() {
        }
    }

    public static final class dimen {
        public static int lib_reader_page_padding_bottom = 2131165977;
        public static int lib_reader_page_padding_left = 2131165978;
        public static int lib_reader_page_padding_right = 2131165979;
        public static int lib_reader_page_padding_top = 2131165980;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int lib_reader_bg_toast = 2131234868;
        public static int lib_reader_circle_solid_blue = 2131234869;
        public static int lib_reader_dialog_bg = 2131234870;
        public static int lib_reader_epub_white_popup_bg = 2131234871;
        public static int lib_reader_floatview_circle_bg = 2131234872;
        public static int lib_reader_navigation_tab_normal = 2131234873;
        public static int lib_reader_navigation_tab_selected = 2131234874;
        public static int lib_reader_page_white = 2131234875;
        public static int lib_reader_pdz_bookmark_add = 2131234876;
        public static int lib_reader_pdz_bookmark_added = 2131234877;
        public static int lib_reader_pdz_bookmark_empty = 2131234878;
        public static int lib_reader_pdz_border_blue = 2131234879;
        public static int lib_reader_pdz_category = 2131234880;
        public static int lib_reader_pdz_dialog_edit_bg = 2131234881;
        public static int lib_reader_pdz_dialog_edit_cancel_bg = 2131234882;
        public static int lib_reader_pdz_dialog_edit_normal_bg = 2131234883;
        public static int lib_reader_pdz_dialog_edit_ok_bg = 2131234884;
        public static int lib_reader_pdz_note_btn_selected_blue = 2131234885;
        public static int lib_reader_pdz_note_empty = 2131234886;
        public static int lib_reader_pdz_note_line_size1 = 2131234887;
        public static int lib_reader_pdz_note_line_size1_selector = 2131234888;
        public static int lib_reader_pdz_note_line_size2 = 2131234889;
        public static int lib_reader_pdz_note_line_size2_selector = 2131234890;
        public static int lib_reader_pdz_note_line_size3 = 2131234891;
        public static int lib_reader_pdz_note_line_size3_selector = 2131234892;
        public static int lib_reader_pdz_note_menu_back = 2131234893;
        public static int lib_reader_pdz_note_open = 2131234894;
        public static int lib_reader_pdz_note_panel_back = 2131234895;
        public static int lib_reader_pdz_note_panel_freeline = 2131234896;
        public static int lib_reader_pdz_note_panel_freeline_click = 2131234897;
        public static int lib_reader_pdz_note_panel_freeline_selector = 2131234898;
        public static int lib_reader_pdz_note_panel_highlt = 2131234899;
        public static int lib_reader_pdz_note_panel_highlt_click = 2131234900;
        public static int lib_reader_pdz_note_panel_highlt_selector = 2131234901;
        public static int lib_reader_pdz_note_panel_item_bg_xml = 2131234902;
        public static int lib_reader_pdz_note_panel_line = 2131234903;
        public static int lib_reader_pdz_note_panel_line_click = 2131234904;
        public static int lib_reader_pdz_note_panel_line_selector = 2131234905;
        public static int lib_reader_pdz_note_panel_rect = 2131234906;
        public static int lib_reader_pdz_note_panel_rect_click = 2131234907;
        public static int lib_reader_pdz_note_panel_rect_selector = 2131234908;
        public static int lib_reader_pdz_note_panel_selected_bg = 2131234909;
        public static int lib_reader_pdz_note_panel_tag = 2131234910;
        public static int lib_reader_pdz_note_panel_tag_click = 2131234911;
        public static int lib_reader_pdz_note_panel_tag_selector = 2131234912;
        public static int lib_reader_pdz_note_tag_delete = 2131234913;
        public static int lib_reader_pdz_note_tag_icon_yellow = 2131234914;
        public static int lib_reader_pdz_orientation_vertical = 2131234915;
        public static int lib_reader_pdz_popup_arrow_down = 2131234916;
        public static int lib_reader_pdz_popup_arrow_down_white = 2131234917;
        public static int lib_reader_pdz_popup_content_bg = 2131234918;
        public static int lib_reader_pdz_popup_content_bg_white = 2131234919;
        public static int lib_reader_pdz_progress_swipe_point = 2131234920;
        public static int lib_reader_pdz_read_back = 2131234921;
        public static int lib_reader_pdz_read_black_bubble = 2131234922;
        public static int lib_reader_pdz_read_catalog_back = 2131234923;
        public static int lib_reader_pdz_read_corner_bg = 2131234924;
        public static int lib_reader_pdz_read_display = 2131234925;
        public static int lib_reader_pdz_read_goto_page = 2131234926;
        public static int lib_reader_pdz_read_lightness_high = 2131234927;
        public static int lib_reader_pdz_read_lightness_low = 2131234928;
        public static int lib_reader_pdz_seekbar_style = 2131234929;
        public static int lib_reader_pdz_seekbar_style_bg = 2131234930;
        public static int lib_reader_pdz_toolbar_bottom_bg = 2131234931;
        public static int lib_reader_pdz_toolbar_top_bg = 2131234932;
        public static int lib_reader_reading_style_selected = 2131234933;
        public static int lib_reader_reading_style_selected_1 = 2131234934;
        public static int lib_reader_reading_style_selected_2 = 2131234935;
        public static int lib_reader_reading_style_selected_night = 2131234936;
        public static int lib_reader_round_solid_black = 2131234937;
        public static int lib_reader_seekbar_style = 2131234938;
        public static int lib_reader_seekbar_style_night = 2131234939;
        public static int line_operation_popup_window_content_bg = 2131234962;

        private drawable() {
        }
    }

    public static final class Id {
        public static int BLOCK = 2131296257;
        public static int BOTH = 2131296258;
        public static int BOTTOM = 2131296259;
        public static int NONE = 2131296290;
        public static int NORMAL = 2131296291;
        public static int SELECT = 2131296299;
        public static int TOP = 2131296307;
        public static int TRIANGLE = 2131296310;
        public static int add_bookmark = 2131296422;
        public static int arrowDownIv = 2131296485;
        public static int arrowIv = 2131296486;
        public static int arrowUpIv = 2131296488;
        public static int bookMarkIconIv = 2131296589;
        public static int book_note_menu_color = 2131296601;
        public static int bookmarkIconIv = 2131296611;
        public static int bottom_bar = 2131296627;
        public static int btnCancel = 2131296702;
        public static int btnOK = 2131296768;
        public static int btn_goto_page = 2131296908;
        public static int btn_note_menu_back = 2131296958;
        public static int btn_note_tag_del = 2131296960;
        public static int clamp = 2131297306;
        public static int colorSelectorView = 2131297357;
        public static int copyTv = 2131297411;
        public static int del_bookmark = 2131297555;
        public static int divider = 2131297644;
        public static int document_pager = 2131297681;
        public static int downloadIv = 2131297686;
        public static int drawLineTv = 2131297706;
        public static int drawer_layout = 2131297707;
        public static int dropdown_bookmark_view = 2131297709;
        public static int editNoteTv = 2131297736;
        public static int empty_cover = 2131297785;
        public static int et_page_no = 2131297895;
        public static int flipModeTv = 2131298051;
        public static int floatView = 2131298052;
        public static int fontNameIv = 2131298073;
        public static int fontNameTv = 2131298074;
        public static int fontSetNameTv = 2131298076;
        public static int fontSetTv = 2131298077;
        public static int fontSizeTv = 2131298079;
        public static int guide_bookmark_root = 2131298185;
        public static int headTipsTv = 2131298222;
        public static int head_content_container = 2131298225;
        public static int headerMarkLayout = 2131298235;
        public static int ib_left = 2131298280;
        public static int ib_navigation = 2131298281;
        public static int ib_next_page = 2131298283;
        public static int ib_page_style = 2131298284;
        public static int ib_paging = 2131298285;
        public static int ib_prev_page = 2131298288;
        public static int ib_right = 2131298290;
        public static int ib_style = 2131298291;
        public static int ib_style1 = 2131298292;
        public static int ib_style2 = 2131298293;
        public static int ib_style3 = 2131298294;
        public static int ib_text_level = 2131298295;
        public static int ibtn_del_note = 2131298313;
        public static int ibtn_edit_link = 2131298314;
        public static int ibtn_line_size = 2131298317;
        public static int ibtn_note_color = 2131298318;
        public static int ivPage = 2131298729;
        public static int iv_brightness_high = 2131298871;
        public static int iv_brightness_low = 2131298872;
        public static int iv_changeov = 2131298886;
        public static int iv_divider = 2131298930;
        public static int iv_gopage = 2131298956;
        public static int iv_light = 2131299012;
        public static int iv_menu = 2131299030;
        public static int iv_menu_close = 2131299031;
        public static int iv_note = 2131299043;
        public static int iv_note_close = 2131299044;
        public static int iv_note_free_line = 2131299045;
        public static int iv_note_highlt = 2131299046;
        public static int iv_note_line = 2131299048;
        public static int iv_note_rect = 2131299049;
        public static int iv_note_tag = 2131299050;
        public static int iv_reader = 2131299077;
        public static int iv_text_level_down = 2131299146;
        public static int iv_text_level_up = 2131299147;
        public static int ll_book_mark_empty = 2131299561;
        public static int ll_book_note_empty = 2131299562;
        public static int loading_status = 2131299849;
        public static int mTagText = 2131299992;
        public static int markIconIv = 2131300008;
        public static int markNoteLayout = 2131300009;
        public static int markTv = 2131300010;
        public static int mark_container = 2131300011;
        public static int mark_icon = 2131300012;
        public static int menuContainer = 2131300060;
        public static int mirror = 2131300079;
        public static int navi_content = 2131300187;
        public static int navigation_view = 2131300195;
        public static int note_menu_btns = 2131300253;
        public static int notewrapperview = 2131300266;
        public static int pageView = 2131300353;
        public static int page_container = 2131300354;
        public static int page_view = 2131300362;
        public static int pb_loading = 2131300421;
        public static int pdg_bottom_bar = 2131300436;
        public static int pdg_container = 2131300437;
        public static int pdg_menu = 2131300438;
        public static int pdg_note_board = 2131300439;
        public static int pdg_note_panel = 2131300440;
        public static int pdg_tab = 2131300441;
        public static int pdg_top_bar = 2131300442;
        public static int place_holder_view = 2131300465;
        public static int popup_arrow_down = 2131300480;
        public static int popup_arrow_left = 2131300481;
        public static int popup_arrow_right = 2131300482;
        public static int popup_arrow_up = 2131300483;
        public static int popup_content = 2131300484;
        public static int rb_note_color_blue = 2131300639;
        public static int rb_note_color_grn = 2131300640;
        public static int rb_note_color_purple = 2131300641;
        public static int rb_note_color_red = 2131300642;
        public static int rb_note_color_yel = 2131300643;
        public static int rb_note_line_size1 = 2131300644;
        public static int rb_note_line_size2 = 2131300645;
        public static int rb_note_line_size3 = 2131300646;
        public static int read_progress_bg_layout = 2131300700;
        public static int recyclerView = 2131300728;
        public static int repeat = 2131300774;
        public static int rg_note_color = 2131300814;
        public static int rg_note_line_size = 2131300815;
        public static int rl_page_container = 2131301356;
        public static int rootLayout = 2131301506;
        public static int rvBookView = 2131301531;
        public static int rv_book_mark = 2131301565;
        public static int rv_book_note = 2131301566;
        public static int rv_bookmark = 2131301567;
        public static int rv_catalog = 2131301570;
        public static int rv_read_catalog = 2131301623;
        public static int sb_brightness = 2131301668;
        public static int sb_paging = 2131301676;
        public static int sb_setting_light = 2131301680;
        public static int sb_setting_read_progress = 2131301681;
        public static int sc_flip_mode = 2131301685;
        public static int selectIv = 2131301844;
        public static int shareTv = 2131301906;
        public static int swipe_content = 2131302120;
        public static int tab_bookmark = 2131302154;
        public static int tab_booknote = 2131302155;
        public static int tab_catalog = 2131302158;
        public static int textZoomLevelView = 2131302236;
        public static int tipsTv = 2131302286;
        public static int toolbar = 2131302318;
        public static int topMarkContainer = 2131302344;
        public static int topMarkIv = 2131302345;
        public static int top_bar = 2131302350;
        public static int tv_bookmark = 2131303235;
        public static int tv_booknote = 2131303236;
        public static int tv_cancel = 2131303252;
        public static int tv_catalog = 2131303255;
        public static int tv_catalog_page_num = 2131303256;
        public static int tv_catalog_title = 2131303257;
        public static int tv_chapter = 2131303262;
        public static int tv_confirm = 2131303314;
        public static int tv_content = 2131303319;
        public static int tv_create_time = 2131303357;
        public static int tv_fileId = 2131303447;
        public static int tv_mark_note = 2131303594;
        public static int tv_mark_pageNum = 2131303595;
        public static int tv_mark_pageType = 2131303596;
        public static int tv_mark_time = 2131303597;
        public static int tv_mark_title = 2131303598;
        public static int tv_message = 2131303611;
        public static int tv_note_pageNum = 2131303656;
        public static int tv_note_pageType = 2131303657;
        public static int tv_pageNo = 2131303702;
        public static int tv_page_number = 2131303704;
        public static int tv_page_tip = 2131303705;
        public static int tv_paging_percent = 2131303707;
        public static int tv_read_tip = 2131303769;
        public static int tv_tab_title = 2131303928;
        public static int tv_title = 2131303982;
        public static int vf_bottom_panel = 2131304312;
        public static int view_place_holder = 2131304565;
        public static int vp_menu = 2131304631;
        public static int writeNoteTv = 2131304711;

        private Id() {
        }
    }

    public static final class layout {
        public static int lib_reader_activity_epub = 2131495011;
        public static int lib_reader_activity_epub_bottom_bar = 2131495012;
        public static int lib_reader_activity_epub_navigation = 2131495013;
        public static int lib_reader_activity_epub_toolbar = 2131495014;
        public static int lib_reader_activity_guide = 2131495015;
        public static int lib_reader_activity_show_image = 2131495016;
        public static int lib_reader_bookmark_header = 2131495017;
        public static int lib_reader_bookmark_view = 2131495018;
        public static int lib_reader_catelog_view = 2131495019;
        public static int lib_reader_delete_dialog = 2131495020;
        public static int lib_reader_epub_bookmark_list_item = 2131495021;
        public static int lib_reader_epub_bookmark_popupwindow = 2131495022;
        public static int lib_reader_epub_dash_list = 2131495023;
        public static int lib_reader_epub_dash_list_item = 2131495024;
        public static int lib_reader_epub_line_operation_popup = 2131495025;
        public static int lib_reader_epub_view_header_mark = 2131495026;
        public static int lib_reader_font_settings = 2131495027;
        public static int lib_reader_forward_panel = 2131495028;
        public static int lib_reader_guide_bookmark = 2131495029;
        public static int lib_reader_item_catalog = 2131495030;
        public static int lib_reader_item_epub_pager_layout = 2131495031;
        public static int lib_reader_item_font_download = 2131495032;
        public static int lib_reader_item_page = 2131495033;
        public static int lib_reader_pdz_activity_pdg_reader = 2131495034;
        public static int lib_reader_pdz_dialog_book_goto_page = 2131495035;
        public static int lib_reader_pdz_item_book_catalog = 2131495036;
        public static int lib_reader_pdz_item_book_mark = 2131495037;
        public static int lib_reader_pdz_item_book_note = 2131495038;
        public static int lib_reader_pdz_item_book_page = 2131495039;
        public static int lib_reader_pdz_popup_read_light = 2131495040;
        public static int lib_reader_pdz_popup_read_progress = 2131495041;
        public static int lib_reader_pdz_popup_triangle_view = 2131495042;
        public static int lib_reader_pdz_view_book_bottom_toolbar = 2131495043;
        public static int lib_reader_pdz_view_book_catalog_list = 2131495044;
        public static int lib_reader_pdz_view_book_mark_list = 2131495045;
        public static int lib_reader_pdz_view_book_menu = 2131495046;
        public static int lib_reader_pdz_view_book_menu_tab = 2131495047;
        public static int lib_reader_pdz_view_book_note_list = 2131495048;
        public static int lib_reader_pdz_view_book_note_menu_a = 2131495049;
        public static int lib_reader_pdz_view_book_note_menu_b = 2131495050;
        public static int lib_reader_pdz_view_book_note_panel = 2131495051;
        public static int lib_reader_pdz_view_book_note_tag = 2131495052;
        public static int lib_reader_pdz_view_book_top_toolbar = 2131495053;
        public static int lib_reader_pdz_view_note_menu_color = 2131495054;
        public static int lib_reader_pdz_view_note_menu_highlight = 2131495055;
        public static int lib_reader_pdz_view_note_menu_line = 2131495056;
        public static int lib_reader_reading_style_panel = 2131495057;
        public static int lib_reader_text_style_panel = 2131495058;

        private layout() {
        }
    }

    public static final class menu {
        public static int lib_reader_epub = 2131623939;
        public static int lib_reader_epub2 = 2131623940;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int lib_reader_arrow_right = 2131689657;
        public static int lib_reader_arrow_right_blue = 2131689658;
        public static int lib_reader_arrow_right_night = 2131689659;
        public static int lib_reader_black_thumb = 2131689660;
        public static int lib_reader_bottom_bar_bg = 2131689661;
        public static int lib_reader_bottom_bar_bg_1 = 2131689662;
        public static int lib_reader_bottom_bar_bg_2 = 2131689663;
        public static int lib_reader_bottom_bar_bg_night = 2131689664;
        public static int lib_reader_epub_bookmark = 2131689665;
        public static int lib_reader_epub_copy_white = 2131689666;
        public static int lib_reader_epub_delete_line_white = 2131689667;
        public static int lib_reader_epub_draw_line_white = 2131689668;
        public static int lib_reader_epub_share_white = 2131689669;
        public static int lib_reader_epub_write_note_white = 2131689670;
        public static int lib_reader_font_download = 2131689671;
        public static int lib_reader_font_pause = 2131689672;
        public static int lib_reader_font_select = 2131689673;
        public static int lib_reader_green_thumb = 2131689674;
        public static int lib_reader_guide_bookmark = 2131689675;
        public static int lib_reader_guide_menu = 2131689676;
        public static int lib_reader_guide_next = 2131689677;
        public static int lib_reader_guide_pre = 2131689678;
        public static int lib_reader_header_bookmark_add_icon = 2131689679;
        public static int lib_reader_header_bookmark_unadd_icon = 2131689680;
        public static int lib_reader_ic_bottom_bar_brightness_high = 2131689681;
        public static int lib_reader_ic_bottom_bar_brightness_high_night = 2131689682;
        public static int lib_reader_ic_bottom_bar_brightness_low = 2131689683;
        public static int lib_reader_ic_bottom_bar_brightness_low_night = 2131689684;
        public static int lib_reader_ic_bottom_bar_navigation = 2131689685;
        public static int lib_reader_ic_bottom_bar_navigation_night = 2131689686;
        public static int lib_reader_ic_bottom_bar_next_page = 2131689687;
        public static int lib_reader_ic_bottom_bar_next_page_disable = 2131689688;
        public static int lib_reader_ic_bottom_bar_next_page_disable_night = 2131689689;
        public static int lib_reader_ic_bottom_bar_next_page_night = 2131689690;
        public static int lib_reader_ic_bottom_bar_paging = 2131689691;
        public static int lib_reader_ic_bottom_bar_paging_night = 2131689692;
        public static int lib_reader_ic_bottom_bar_paging_selected = 2131689693;
        public static int lib_reader_ic_bottom_bar_previous_page = 2131689694;
        public static int lib_reader_ic_bottom_bar_previous_page_disable = 2131689695;
        public static int lib_reader_ic_bottom_bar_previous_page_disable_night = 2131689696;
        public static int lib_reader_ic_bottom_bar_previous_page_night = 2131689697;
        public static int lib_reader_ic_bottom_bar_reading_style = 2131689698;
        public static int lib_reader_ic_bottom_bar_reading_style_night = 2131689699;
        public static int lib_reader_ic_bottom_bar_reading_style_selected = 2131689700;
        public static int lib_reader_ic_bottom_bar_text_level = 2131689701;
        public static int lib_reader_ic_bottom_bar_text_level_down = 2131689702;
        public static int lib_reader_ic_bottom_bar_text_level_down_night = 2131689703;
        public static int lib_reader_ic_bottom_bar_text_level_night = 2131689704;
        public static int lib_reader_ic_bottom_bar_text_level_selected = 2131689705;
        public static int lib_reader_ic_bottom_bar_text_level_up = 2131689706;
        public static int lib_reader_ic_bottom_bar_text_level_up_night = 2131689707;
        public static int lib_reader_ic_bottom_barnavigation_selected = 2131689708;
        public static int lib_reader_ic_reading_style_night_flag = 2131689709;
        public static int lib_reader_ic_share_24dp_blue = 2131689710;
        public static int lib_reader_ic_toolbar_back_left = 2131689711;
        public static int lib_reader_ic_toolbar_back_left_night = 2131689712;
        public static int lib_reader_ic_toolbar_menu = 2131689713;
        public static int lib_reader_ic_toolbar_menu_night = 2131689714;
        public static int lib_reader_mark_note_icon = 2131689715;
        public static int lib_reader_popup_window_arrow_down = 2131689716;
        public static int lib_reader_popup_window_arrow_up = 2131689717;
        public static int lib_reader_select_handle_end = 2131689718;
        public static int lib_reader_select_handle_start = 2131689719;
        public static int lib_reader_toolbar_bg = 2131689720;
        public static int lib_reader_toolbar_bg_1 = 2131689721;
        public static int lib_reader_toolbar_bg_2 = 2131689722;
        public static int lib_reader_toolbar_bg_night = 2131689723;
        public static int lib_reader_toolbar_right_more = 2131689724;
        public static int lib_reader_white_thumb = 2131689725;
        public static int lib_reader_yellow_thumb = 2131689726;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int lib_reader_fold_back_fragment_shader = 2131820552;
        public static int lib_reader_fold_back_vertex_shader = 2131820553;
        public static int lib_reader_fragment_shader = 2131820554;
        public static int lib_reader_shadow_fragment_shader = 2131820555;
        public static int lib_reader_shadow_vertex_shader = 2131820556;
        public static int lib_reader_vertex_shader = 2131820557;

        private raw() {
        }
    }

    public static final class string {
        public static int lib_reader_activity_epub = 2131888850;
        public static int lib_reader_add_success = 2131888851;
        public static int lib_reader_att_page = 2131888852;
        public static int lib_reader_bac_page = 2131888853;
        public static int lib_reader_bok_page = 2131888854;
        public static int lib_reader_bookmark = 2131888855;
        public static int lib_reader_btn_no = 2131888856;
        public static int lib_reader_btn_yes = 2131888857;
        public static int lib_reader_cancel = 2131888858;
        public static int lib_reader_cat_page = 2131888859;
        public static int lib_reader_confirm = 2131888860;
        public static int lib_reader_copy = 2131888861;
        public static int lib_reader_copy_success = 2131888862;
        public static int lib_reader_cov_page = 2131888863;
        public static int lib_reader_dash = 2131888864;
        public static int lib_reader_dash_delete_hint = 2131888865;
        public static int lib_reader_default = 2131888866;
        public static int lib_reader_default_font = 2131888867;
        public static int lib_reader_delete = 2131888868;
        public static int lib_reader_delete_dash = 2131888869;
        public static int lib_reader_delete_success = 2131888870;
        public static int lib_reader_divider = 2131888871;
        public static int lib_reader_edit_note = 2131888872;
        public static int lib_reader_file_not_exists = 2131888873;
        public static int lib_reader_flip_page = 2131888874;
        public static int lib_reader_font_downloading = 2131888875;
        public static int lib_reader_font_setting = 2131888876;
        public static int lib_reader_font_settings = 2131888877;
        public static int lib_reader_forward = 2131888878;
        public static int lib_reader_fow_page = 2131888879;
        public static int lib_reader_insert_page = 2131888880;
        public static int lib_reader_leg_page = 2131888881;
        public static int lib_reader_menu_add_bookmark = 2131888882;
        public static int lib_reader_menu_del_bookmark = 2131888883;
        public static int lib_reader_network_unconnected = 2131888884;
        public static int lib_reader_no_bookmark = 2131888885;
        public static int lib_reader_no_dash = 2131888886;
        public static int lib_reader_not_support_book_format = 2131888887;
        public static int lib_reader_open_note = 2131888888;
        public static int lib_reader_outline = 2131888889;
        public static int lib_reader_page_no_tip = 2131888890;
        public static int lib_reader_pdz_note_change_color = 2131888891;
        public static int lib_reader_pdz_note_change_line_size = 2131888892;
        public static int lib_reader_pdz_note_clear = 2131888893;
        public static int lib_reader_pdz_note_color_blue = 2131888894;
        public static int lib_reader_pdz_note_color_green = 2131888895;
        public static int lib_reader_pdz_note_color_purple = 2131888896;
        public static int lib_reader_pdz_note_color_red = 2131888897;
        public static int lib_reader_pdz_note_color_yellow = 2131888898;
        public static int lib_reader_pdz_note_delete = 2131888899;
        public static int lib_reader_pdz_note_edit_hyperlink = 2131888900;
        public static int lib_reader_pdz_page_goto_title = 2131888901;
        public static int lib_reader_permission_write_external_storage = 2131888902;
        public static int lib_reader_pull_down_add_bookmark = 2131888903;
        public static int lib_reader_pull_down_delete_bookmark = 2131888904;
        public static int lib_reader_release_add_bookmark = 2131888905;
        public static int lib_reader_release_delete_bookmark = 2131888906;
        public static int lib_reader_sync_to_local_and_edit = 2131888909;
        public static int lib_reader_txt_page = 2131888910;
        public static int lib_reader_unk_page = 2131888911;
        public static int lib_reader_write_note = 2131888912;

        private string() {
        }
    }

    public static final class style {
        public static int lib_reader_AnimationScaleFade = 2131953001;
        public static int lib_reader_CReader = 2131953002;
        public static int lib_reader_dialog_style = 2131953003;
        public static int lib_reader_pdz_popupwindow_bottom_anim = 2131953004;
        public static int lib_reader_text_style_bold = 2131953005;
        public static int lib_reader_text_style_normal = 2131953006;
        public static int lib_reader_theme_fullscreen_transparent = 2131953007;
        public static int lib_reader_theme_pdz = 2131953008;
        public static int lib_reader_theme_transparent = 2131953009;

        private style() {
        }
    }

    public static final class styleable {
        public static int lib_reader_NoteColorButton_lib_reader_ncb_color = 0;
        public static int lib_reader_NoteColorButton_lib_reader_ncb_text = 1;
        public static int lib_reader_RoundedImageView_lib_reader_riv_border_color = 0;
        public static int lib_reader_RoundedImageView_lib_reader_riv_border_width = 1;
        public static int lib_reader_RoundedImageView_lib_reader_riv_corner_radius = 2;
        public static int lib_reader_RoundedImageView_lib_reader_riv_mutate_background = 3;
        public static int lib_reader_RoundedImageView_lib_reader_riv_oval = 4;
        public static int lib_reader_RoundedImageView_lib_reader_riv_tile_mode = 5;
        public static int lib_reader_RoundedImageView_lib_reader_riv_tile_mode_x = 6;
        public static int lib_reader_RoundedImageView_lib_reader_riv_tile_mode_y = 7;
        public static int lib_reader_RoundedImageView_lib_reader_scaleType = 8;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_divider_color = 0;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_divider_padding = 1;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_divider_width = 2;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_indicator_anim_duration = 3;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_indicator_anim_enable = 4;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_indicator_bounce_enable = 5;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_indicator_color = 6;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_indicator_corner_radius = 7;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_indicator_gravity = 8;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_indicator_height = 9;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_indicator_margin_bottom = 10;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_indicator_margin_left = 11;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_indicator_margin_right = 12;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_indicator_margin_top = 13;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_indicator_style = 14;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_indicator_width = 15;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_indicator_width_equal_title = 16;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_tab_padding = 17;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_tab_space_equal = 18;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_tab_width = 19;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_textAllCaps = 20;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_textBold = 21;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_textSelectColor = 22;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_textUnselectColor = 23;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_textsize = 24;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_underline_color = 25;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_underline_gravity = 26;
        public static int lib_reader_SlideTabLayout_lib_reader_tl_underline_height = 27;
        public static int lib_reader_dropdown_bookmark_view_lib_reader_header_background = 0;
        public static int lib_reader_dropdown_bookmark_view_lib_reader_header_modes = 1;
        public static int lib_reader_dropdown_bookmark_view_lib_reader_header_text_color = 2;
        public static int[] lib_reader_NoteColorButton = {attr.lib_reader_ncb_color, attr.lib_reader_ncb_text};
        public static int[] lib_reader_RoundedImageView = {attr.lib_reader_riv_border_color, attr.lib_reader_riv_border_width, attr.lib_reader_riv_corner_radius, attr.lib_reader_riv_mutate_background, attr.lib_reader_riv_oval, attr.lib_reader_riv_tile_mode, attr.lib_reader_riv_tile_mode_x, attr.lib_reader_riv_tile_mode_y, attr.lib_reader_scaleType};
        public static int[] lib_reader_SlideTabLayout = {attr.lib_reader_tl_divider_color, attr.lib_reader_tl_divider_padding, attr.lib_reader_tl_divider_width, attr.lib_reader_tl_indicator_anim_duration, attr.lib_reader_tl_indicator_anim_enable, attr.lib_reader_tl_indicator_bounce_enable, attr.lib_reader_tl_indicator_color, attr.lib_reader_tl_indicator_corner_radius, attr.lib_reader_tl_indicator_gravity, attr.lib_reader_tl_indicator_height, attr.lib_reader_tl_indicator_margin_bottom, attr.lib_reader_tl_indicator_margin_left, attr.lib_reader_tl_indicator_margin_right, attr.lib_reader_tl_indicator_margin_top, attr.lib_reader_tl_indicator_style, attr.lib_reader_tl_indicator_width, attr.lib_reader_tl_indicator_width_equal_title, attr.lib_reader_tl_tab_padding, attr.lib_reader_tl_tab_space_equal, attr.lib_reader_tl_tab_width, attr.lib_reader_tl_textAllCaps, attr.lib_reader_tl_textBold, attr.lib_reader_tl_textSelectColor, attr.lib_reader_tl_textUnselectColor, attr.lib_reader_tl_textsize, attr.lib_reader_tl_underline_color, attr.lib_reader_tl_underline_gravity, attr.lib_reader_tl_underline_height};
        public static int[] lib_reader_dropdown_bookmark_view = {attr.lib_reader_header_background, attr.lib_reader_header_modes, attr.lib_reader_header_text_color};

        private styleable() {
        }
    }
}
