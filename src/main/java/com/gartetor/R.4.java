package com.gartetor;

public final class R {

	public static final class IdValues {
		public static int video_relativeLayout_toolbar = 2131304432;
		private IdValues() {
		}

		public static int video_sb_process_play = 2131304434;
		public static int video_sb_volume = 2131304435;
		public static int video_screen_paly = 2131304436;
		public static int video_sv_show_video = 2131304445;
		public static int video_tv_current_time = 2131304447;
		public static int video_tv_subtitle = 2131304448;
		public static int video_tv_total_time = 2131304449;
		public static int video_tv_video_name = 2131304450;
		public static int view1 = 2131304461;
		public static int viewClick = 2131304466;
		public static int viewContainer = 2131304467;
		public static int viewLoading = 2131304478;
		public static int viewLoading2 = 2131304480;
		public static int viewPager = 2131304484;
		public static int viewReload = 2131304489;
		public static int viewTitleBar = 2131304496;
		public static int viewToolbar = 2131304497;
		public static int view_arrow = 2131304503;
		public static int view_group_avatar_1 = 2131304549;
		public static int view_group_avatar_2 = 2131304550;
		public static int view_group_avatar_3 = 2131304551;
		public static int view_group_avatar_4 = 2131304552;
		public static int view_video_ctrl = 2131304592;
		public static int view_wordwrap = 2131304595;
		public static int viewpager = 2131304604;
		public static int vsWait = 2131304641;
		public static int waitPressBar = 2131304643;
		public static int web_view_fragment_loading_message_view = 2131304661;
		public static int web_view_fragment_loading_view = 2131304662;
		public static int web_view_fragment_refresh_layout = 2131304664;
		public static int web_view_fragment_reload_message_view = 2131304665;
		public static int web_view_fragment_reload_view = 2131304666;
		public static int web_view_fragment_toolbar = 2131304667;
		public static int web_view_fragment_web_view = 2131304668;
		public static int web_view_fragment_web_view_layout = 2131304669;
		public static int webview = 2131304670;
		public static int webviewer = 2131304671;
		public static int wifi_list = 2131304684;
		public static int wifi_main = 2131304685;
		public static int wifi_pro = 2131304686;
		public static int wifi_send = 2131304687;
		public static int wifi_status = 2131304688;
		public static int wifi_tip = 2131304689;
		public static int win_back = 2131304690;
		public static int writeNoteTv = 2131304711;
		public static int xt_1 = 2131304737;
		public static int xt_2 = 2131304738;
		public static int year = 2131304741;
		public static int yearWheelView = 2131304743;
		public static int zoom_in_btn = 2131304754;
		public static int zoom_out_btn = 2131304755;
	}
	public static final class integer {
		private integer() {
		}

		public static int animation_default_duration = 2131361798;

		public static int avatar_height = 2131361800;

		public static int avatar_width = 2131361801;

		public static int block_canary_max_stored_count = 2131361803;

		public static int config_longAnimTime = 2131361808;

		public static int default_circle_indicator_orientation = 2131361810;

		public static int default_title_indicator_footer_indicator_style = 2131361811;

		public static int default_title_indicator_line_position = 2131361812;

		public static int default_underline_indicator_fade_delay = 2131361813;

		public static int default_underline_indicator_fade_length = 2131361814;

		public static int img_choose_maxSize = 2131361820;

		public static int title_maxLen = 2131361891;
	}
	public static final class layout {
		private layout() {
		}

		public static int action_item = 2131492895;

		public static int activity_base_grou_searcher = 2131492911;

		public static int activity_base_searcher = 2131492912;

		public static int activity_base_searcher2 = 2131492913;

		public static int activity_bluetooth_send = 2131492918;

		public static int activity_book_source_category = 2131492921;

		public static int activity_book_store = 2131492922;

		public static int activity_book_store_search = 2131492923;

		public static int activity_bookshelf = 2131492925;

		public static int activity_bookshelf_list = 2131492926;

		public static int activity_comment_title = 2131492965;

		public static int activity_common_fragment = 2131492968;

		public static int activity_fragment_container = 2131493059;

		public static int activity_group_scan_instructions = 2131493079;

		public static int activity_reader_image = 2131493202;

		public static int activity_rename_book = 2131493216;

		public static int activity_search = 2131493253;

		public static int activity_search2 = 2131493254;

		public static int activity_speech = 2131493279;

		public static int activity_top_bar = 2131493307;

		public static int activity_top_bar_back_and_submit = 2131493308;

		public static int activity_top_bar_common = 2131493309;

		public static int activity_top_bar_gccx = 2131493310;

		public static int activity_top_bar_only_tvname = 2131493311;

		public static int activity_transfer_progress = 2131493324;

		public static int activity_wifi_send_file = 2131493360;

		public static int add_book_import_local = 2131493366;

		public static int add_book_local_item = 2131493367;

		public static int add_book_menu = 2131493368;

		public static int add_book_menu_item = 2131493369;

		public static int add_book_scan = 2131493370;

		public static int add_book_scan_group = 2131493371;

		public static int add_book_scan_item = 2131493372;

		public static int add_book_scan_result = 2131493373;

		public static int audio_notify = 2131493383;

		public static int audio_play = 2131493384;

		public static int audio_play_list_item = 2131493385;

		public static int audio_player3 = 2131493386;

		public static int book = 2131493393;

		public static int book1 = 2131493394;

		public static int book_classify_list_item = 2131493395;

		public static int book_content_list_footview = 2131493396;

		public static int book_delete_alert = 2131493397;

		public static int book_detail = 2131493398;

		public static int book_detail3 = 2131493399;

		public static int book_detail_cate_list_item = 2131493400;

		public static int book_detail_collected = 2131493401;

		public static int book_detail_collected_child_item = 2131493402;

		public static int book_detail_collected_group_item = 2131493403;

		public static int book_detail_content_footer = 2131493404;

		public static int book_detail_content_footer_opds = 2131493405;

		public static int book_detail_opds = 2131493406;

		public static int book_detail_transfer = 2131493407;

		public static int book_dl_process = 2131493408;

		public static int book_dl_process1 = 2131493409;

		public static int book_filter_popup = 2131493410;

		public static int book_info_detail = 2131493411;

		public static int book_list = 2131493412;

		public static int book_note_color_dlg = 2131493413;

		public static int book_note_edit_link = 2131493414;

		public static int book_note_line_size_dlg = 2131493415;

		public static int book_note_line_size_list_item = 2131493416;

		public static int book_note_link_edit_pagetype_item = 2131493417;

		public static int book_note_link_pagetypes_popup = 2131493418;

		public static int book_note_list_item = 2131493419;

		public static int book_note_list_item_txt = 2131493420;

		public static int book_note_list_popup = 2131493421;

		public static int book_note_menu_color_group = 2131493422;

		public static int book_note_menu_line_group = 2131493423;

		public static int book_note_menu_popup_a = 2131493424;

		public static int book_note_menu_popup_b = 2131493425;

		public static int book_note_menu_popup_high_light = 2131493426;

		public static int book_note_menu_popup_pdf = 2131493427;

		public static int book_review = 2131493428;

		public static int book_review_list_item = 2131493429;

		public static int book_review_list_item_header_view = 2131493430;

		public static int book_review_no_infor = 2131493431;

		public static int book_store_catagory_item = 2131493432;

		public static int book_store_hot_book_item = 2131493433;

		public static int book_store_listview = 2131493434;

		public static int book_transfer_item = 2131493435;

		public static int bookmark_listitem = 2131493440;

		public static int bookmark_picker_list_item = 2131493441;

		public static int bookself_control_panel = 2131493442;

		public static int bookshelf = 2131493443;

		public static int bookshelf1 = 2131493444;

		public static int bookshelf_activity = 2131493445;

		public static int bookshelf_control_panel = 2131493446;

		public static int bookshelf_grid = 2131493447;

		public static int bookshelf_list = 2131493448;

		public static int bookshelf_recent = 2131493449;

		public static int bookshelf_search_bar = 2131493450;

		public static int bookshelf_slider_view_switcher = 2131493451;

		public static int bookshelf_top_bar = 2131493452;

		public static int bookshelf_xtoggle_button = 2131493453;

		public static int bottom_tool_bar = 2131493459;

		public static int calendar_view = 2131493461;

		public static int catalog_listitem = 2131493462;

		public static int category_book_detail = 2131493463;

		public static int channel_category = 2131493466;

		public static int channel_category_list_item = 2131493467;

		public static int checked_text_view = 2131493477;

		public static int clazzs_pop = 2131493509;

		public static int clazzs_pop_footer = 2131493510;

		public static int common_list_footer = 2131493518;

		public static int common_loading = 2131493519;

		public static int common_loading_center_transparent = 2131493520;

		public static int common_loading_transparent = 2131493521;

		public static int common_reload = 2131493522;

		public static int common_title_bar = 2131493525;

		public static int common_title_bar2 = 2131493526;

		public static int common_title_bar2_title_2line = 2131493528;

		public static int common_title_bar_3 = 2131493532;

		public static int common_title_bar_4 = 2131493533;

		public static int complete_email = 2131493539;

		public static int customer_2dialog = 2131493629;

		public static int customer_dialog = 2131493630;

		public static int customer_dialog_message = 2131493631;

		public static int customer_dialog_message_introduce = 2131493632;

		public static int cx_include_pickerview_topbar = 2131493664;

		public static int cx_layout_basepickerview = 2131493665;

		public static int cx_pickerview_options = 2131493670;

		public static int cx_pickerview_time = 2131493671;

		public static int detail_info_dialog = 2131493695;

		public static int dialog_default_alert = 2131493710;

		public static int dialog_flower_suject_view = 2131493714;

		public static int dialog_grouping_items = 2131493721;

		public static int document_transfer = 2131493763;

		public static int dynamic_shield_fragment = 2131493776;

		public static int epub_bookmark_list_item = 2131493790;

		public static int epub_bookmark_list_popup = 2131493791;

		public static int epub_catalog_listitem = 2131493792;

		public static int epub_content_long_press_pop = 2131493793;

		public static int epub_drawline_list = 2131493794;

		public static int epub_drawline_list_item = 2131493795;

		public static int epub_mark_popupwindow = 2131493796;

		public static int epub_read_catalog_list = 2131493797;

		public static int epub_read_catalog_select_bar = 2131493798;

		public static int epub_read_lightness_setting = 2131493799;

		public static int epub_read_pdg_catalog = 2131493800;

		public static int epub_read_progress = 2131493801;

		public static int epub_read_tool_bar_top = 2131493802;

		public static int epub_share_layout = 2131493803;

		public static int epub_tool_bar_bottom = 2131493804;

		public static int file_download = 2131493823;

		public static int file_download_item = 2131493824;

		public static int file_send_item = 2131493825;

		public static int font_settings = 2131493841;

		public static int footer_load_more = 2131493848;

		public static int fra_editor_operation = 2131493855;

		public static int fra_operation = 2131493858;

		public static int fra_operation_sub = 2131493862;

		public static int fragment_book_list = 2131493881;

		public static int fragment_bookshelf = 2131493883;

		public static int fragment_clear_histroy = 2131493898;

		public static int fragment_container = 2131493909;

		public static int fragment_data_list_loader = 2131493927;

		public static int fragment_epub_mulu = 2131493937;

		public static int fragment_epub_mulu_listview = 2131493938;

		public static int fragment_hotbook_list = 2131493969;

		public static int fragment_hub = 2131493971;

		public static int fragment_new_bookshelf = 2131494021;

		public static int fragment_note_sort = 2131494044;

		public static int fragment_opdslib = 2131494069;

		public static int fragment_search_for_choice_model = 2131494108;

		public static int fragment_tabs_pager = 2131494133;

		public static int goto_page = 2131494174;

		public static int hotbook_page_item = 2131494248;

		public static int item_book = 2131494317;

		public static int item_detail_sub_flower = 2131494413;

		public static int item_footer_conversation_search = 2131494440;

		public static int item_new_book = 2131494572;

		public static int item_pw_menu = 2131494645;

		public static int item_pw_video_menu = 2131494647;

		public static int item_slide_view = 2131494741;

		public static int item_test = 2131494777;

		public static int jour_catalog = 2131494830;

		public static int jour_cate_list_item = 2131494831;

		public static int jour_content_head = 2131494832;

		public static int jouranl_detail = 2131494833;

		public static int layout_line_1px_margin_lr15dp = 2131494880;

		public static int list_item_only_text = 2131495061;

		public static int listview = 2131495062;

		public static int listview_footer_common = 2131495063;

		public static int listview_footer_more = 2131495064;

		public static int loading_failed_match_parent = 2131495069;

		public static int loading_failed_match_parent_img = 2131495070;

		public static int loading_path = 2131495072;

		public static int login_readerex = 2131495077;

		public static int magezine_qihao_item = 2131495083;

		public static int media_footer_view = 2131495102;

		public static int newspaper_webview = 2131495198;

		public static int note_color_dlg = 2131495203;

		public static int note_color_epub_dlg = 2131495204;

		public static int note_line_size_dlg = 2131495209;

		public static int note_line_size_list_item = 2131495210;

		public static int note_magnifier_epub = 2131495212;

		public static int note_popupwindow = 2131495214;

		public static int note_popupwindow_item = 2131495215;

		public static int note_tag_edt_epub = 2131495216;

		public static int note_user_list_item = 2131495217;

		public static int notecontainer_filler = 2131495221;

		public static int np_calendar = 2131495247;

		public static int opds_center = 2131495252;

		public static int opds_center_sublist = 2131495253;

		public static int opds_search_book_list_item = 2131495254;

		public static int open_external_book = 2131495256;

		public static int open_external_book_import_dialog = 2131495257;

		public static int open_external_book_search_bar = 2131495258;

		public static int other_book_source = 2131495274;

		public static int other_source_content_item = 2131495275;

		public static int page_loading_circle = 2131495276;

		public static int page_loading_circle_bg_white = 2131495277;

		public static int page_loading_circle_modal = 2131495278;

		public static int page_mode_list_item = 2131495279;

		public static int page_tip = 2131495280;

		public static int parent_fragment = 2131495283;

		public static int pdg_book_note_list_item = 2131495284;

		public static int pdg_book_note_list_popup = 2131495285;

		public static int pdg_bookmark_list_item = 2131495286;

		public static int pdg_bookmark_list_popup = 2131495287;

		public static int pdg_catalog_listitem = 2131495288;

		public static int pdg_note_user_list_item = 2131495289;

		public static int persongroup_dialog = 2131495298;

		public static int pickerview_text = 2131495303;

		public static int popup = 2131495318;

		public static int popup_bookmarks_window = 2131495319;

		public static int popup_cacatalog_window = 2131495320;

		public static int popup_recent_image = 2131495326;

		public static int popup_sub = 2131495327;

		public static int popup_view_with_triangle = 2131495329;

		public static int pull_to_refresh_footer = 2131495345;

		public static int pull_to_refresh_header = 2131495346;

		public static int pull_to_refresh_header1 = 2131495347;

		public static int pull_to_refresh_header2 = 2131495348;

		public static int pull_to_refresh_header_horizontal = 2131495349;

		public static int pull_to_refresh_header_vertical = 2131495350;

		public static int pw_alert = 2131495362;

		public static int pw_menu = 2131495386;

		public static int read_catalog_list = 2131495409;

		public static int read_catalog_select_bar = 2131495410;

		public static int read_lightness_setting = 2131495411;

		public static int read_pdg_catalog = 2131495412;

		public static int read_pdg_setting = 2131495413;

		public static int read_progress = 2131495414;

		public static int read_tool_bar_bottom = 2131495415;

		public static int read_tool_bar_top = 2131495416;

		public static int readex_phone_bak = 2131495417;

		public static int recentbook = 2131495419;

		public static int recoment_book_item = 2131495420;

		public static int reload = 2131495422;

		public static int resource_channel_new = 2131495424;

		public static int resources_channel_list_item = 2131495429;

		public static int resources_channel_video_list_item = 2131495430;

		public static int rss_cata_list_item = 2131495434;

		public static int rss_channel_content_footer = 2131495438;

		public static int rss_channel_content_top = 2131495444;

		public static int screen_close_mode_list_item = 2131495476;

		public static int search = 2131495478;

		public static int search_bar_normal = 2131495480;

		public static int search_book_list = 2131495483;

		public static int search_channel = 2131495484;

		public static int search_channel_popup = 2131495485;

		public static int search_channel_resource = 2131495486;

		public static int search_conversation = 2131495487;

		public static int search_filter_spinner = 2131495489;

		public static int search_filter_view = 2131495490;

		public static int search_group = 2131495491;

		public static int search_history_keyword_item = 2131495492;

		public static int search_resource = 2131495493;

		public static int search_result_footer = 2131495494;

		public static int search_results = 2131495495;

		public static int search_results_book_list_item = 2131495496;

		public static int search_results_hitcount_header_view = 2131495497;

		public static int search_results_journal_list_item = 2131495498;

		public static int search_results_top_header_view = 2131495499;

		public static int search_text = 2131495500;

		public static int select_bar = 2131495514;

		public static int set_np_calendar_year_month = 2131495525;

		public static int sort_popup = 2131495548;

		public static int spinner_item = 2131495549;

		public static int obdenia_player = 2131495553;

		public static int statisuserdataview = 2131495554;

		public static int swipe_back_layout = 2131495597;

		public static int tab_button = 2131495600;

		public static int tab_host_activity = 2131495601;

		public static int tagedt = 2131495605;

		public static int tagedt_hw = 2131495606;

		public static int tagedt_pdf = 2131495607;

		public static int taglyr_items = 2131495608;

		public static int title_list = 2131495623;

		public static int titled_webview = 2131495624;

		public static int titled_webview_common = 2131495625;

		public static int toolbar_resource_edit = 2131495632;

		public static int toolbar_webview = 2131495635;

		public static int trans_black_view_blow_top = 2131495650;

		public static int transfer_progress_item = 2131495651;

		public static int update_contact = 2131495660;

		public static int video_download_list_item = 2131495689;

		public static int video_menu = 2131495694;

		public static int video_play_list_item = 2131495695;

		public static int video_quality_item = 2131495697;

		public static int video_quality_view = 2131495698;

		public static int video_search_result_list_item = 2131495699;

		public static int video_speed_view = 2131495701;

		public static int view_group_avatar = 2131495776;

		public static int view_group_avatar_1 = 2131495777;

		public static int view_group_avatar_2 = 2131495778;

		public static int view_group_avatar_3 = 2131495779;

		public static int view_group_avatar_4 = 2131495780;

		public static int view_home_search = 2131495790;

		public static int view_no_data_tip = 2131495836;

		public static int view_null = 2131495851;

		public static int view_operation_item = 2131495853;

		public static int wait_circle_bar = 2131495972;

		public static int wait_circle_bar_with_text = 2131495973;

		public static int wait_circle_bar_with_text_120 = 2131495974;

		public static int wait_circle_bar_with_text_center_parent = 2131495975;

		public static int wait_circle_bar_with_text_match_parent = 2131495976;

		public static int wait_circle_bar_with_text_match_parent_transprent = 2131495977;

		public static int wait_circle_bar_with_text_match_parent_white = 2131495978;

		public static int web_client = 2131495979;

		public static int webviewer = 2131495988;

		public static int widget_search_bar = 2131495990;

		public static int wifi_send_activity = 2131495997;

		public static int wifi_send_fragment = 2131495998;

		public static int wifi_send_progress = 2131495999;
	}
	public static final class menu {
		private menu() {
		}

		public static int cx_paste_attachment = 2131623938;

		public static int menu_mod = 2131623941;
	}
	public static final class raw {
		private raw() {
		}

		public static int skin_res = 2131820563;
	}
	public static final class string {
		public static int academic_resources = 2131886170;

		public static int accept = 2131886171;

		public static int accept_fail = 2131886172;

		public static int accept_over = 2131886173;

		public static int accessibility_add_content_description = 2131886177;

		public static int accessibility_back_content_description = 2131886178;

		public static int accessibility_clear_content_description = 2131886179;

		public static int accessibility_select_tech_course_content_description = 2131886190;

		public static int account_info_title = 2131886207;

		public static int add = 2131886220;

		public static int add_classify_tip = 2131886229;

		public static int add_opds = 2131886236;

		public static int add_opds_site_faild = 2131886237;

		public static int add_opdslib = 2131886238;

		public static int add_opdslib_tip = 2131886239;

		public static int all_classify = 2131886275;

		public static int already_add_to_bookshelf = 2131886280;

		public static int already_first_page = 2131886285;

		public static int already_last_page = 2131886286;

		public static int att_class_task_timer = 2131886317;

		public static int att_page = 2131886318;

		public static int attach_mission_libarary = 2131886345;

		public static int attach_student_feed_back = 2131886366;

		public static int attach_yun_pan = 2131886382;

		public static int audio_upload = 2131886406;

		public static int author_title = 2131886412;

		public static int autor = 2131886425;

		public static int bac_page = 2131886427;

		public static int back = 2131886428;

		public static int back_opds_home = 2131886429;

		public static int backward = 2131886430;

		public static int barcode_menu_notice = 2131886432;

		public static int barcode_scanner = 2131886433;

		public static int begin_to_scan = 2131886437;

		public static int begin_upload = 2131886438;

		public static int bind_email_tips = 2131886444;

		public static int bluetooth_connect_fail = 2131886453;

		public static int bluetooth_dev_not_found = 2131886454;

		public static int bluetooth_not_found = 2131886455;

		public static int bluetooth_open_fail = 2131886456;

		public static int bluetooth_send = 2131886457;

		public static int bok_page = 2131886458;

		public static int book = 2131886459;

		public static int bookCollections_Own = 2131886469;

		public static int bookName = 2131886504;

		public static int book_content_list_footview = 2131886505;

		public static int book_detail_title = 2131886506;

		public static int book_download_finished = 2131886507;

		public static int book_download_pages_tip = 2131886508;

		public static int book_downloading = 2131886509;

		public static int book_is_Downloading = 2131886510;

		public static int book_json_dlg_abs = 2131886511;

		public static int book_json_dlg_author = 2131886512;

		public static int book_json_dlg_download = 2131886513;

		public static int book_json_dlg_publishdate = 2131886514;

		public static int book_json_dlg_read = 2131886515;

		public static int book_load_error = 2131886516;

		public static int book_name_tip = 2131886517;

		public static int book_name_title = 2131886518;

		public static int book_not_exist_sure_to_delte = 2131886519;

		public static int book_on_bluetooth_send = 2131886520;

		public static int book_on_send = 2131886521;

		public static int book_on_wifi_send = 2131886522;

		public static int book_read = 2131886523;

		public static int book_read_cancel = 2131886524;

		public static int book_read_curl = 2131886525;

		public static int book_read_flip = 2131886526;

		public static int book_read_mode = 2131886527;

		public static int book_review_num_limit = 2131886528;

		public static int book_search_tip = 2131886529;

		public static int book_send = 2131886530;

		public static int book_shelf_back_text = 2131886531;

		public static int book_title = 2131886532;

		public static int book_type_title = 2131886533;

		public static int book_upload = 2131886534;
	}
}
