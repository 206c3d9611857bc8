package com.elnoren.mobile;

// This file is an excerpt of the R class. It holds the nested resource classes for
// strings, styles, styleables and xml, with their resource identifier constants.
public final class R {

    public static final class string {

        private string() {}

        public static int vitamio_download = 0x7f1218cc;
        public static int vitamio_info = 0x7f1218cd;
        public static int vl_end_live = 0x7f1218ce;
        public static int vl_error = 0x7f1218cf;
        public static int vl_finish_voice_stream = 0x7f1218d0;
        public static int vl_is_living = 0x7f1218d1;
        public static int vl_is_recording = 0x7f1218d2;
        public static int vl_is_save_suke = 0x7f1218d3;
        public static int vl_is_save_yunpan = 0x7f1218d4;
        public static int vl_is_voice_living = 0x7f1218d5;
        public static int vl_not_same_live = 0x7f1218d6;
        public static int vl_not_save = 0x7f1218d7;
        public static int vl_play_error = 0x7f1218d8;
        public static int vl_ready = 0x7f1218d9;
        public static int vl_save_suke_to_cloud = 0x7f1218da;
        public static int vl_start_voice_live = 0x7f1218db;
        public static int voice_call_answering = 0x7f1218dc;
        public static int voice_call_notification_name = 0x7f1218dd;
        public static int voice_input_clear = 0x7f1218de;
        public static int voice_input_hold_speaking = 0x7f1218df;
        public static int voice_input_send = 0x7f1218e0;
        public static int voice_input_send_both = 0x7f1218e1;
        public static int voice_input_send_text = 0x7f1218e2;
        public static int voice_input_send_voice = 0x7f1218e3;
        public static int voice_input_tip_release_send = 0x7f1218e4;
        public static int voiceattachment_unupload = 0x7f1218e5;
        public static int voiceattachment_upload_failed = 0x7f1218e7;
        public static int voiceattachment_upload_notExist = 0x7f1218e8;
        public static int voiceattachment_wait_upload = 0x7f1218e9;
        public static int wait = 0x7f1218ea;
        public static int wait_answer = 0x7f1218eb;
        public static int warning_of_suspected_violation = 0x7f1218ef;
        public static int week = 0x7f1218f4;
        public static int weibo_word_limit = 0x7f1218f5;
        public static int weibo_word_overflow = 0x7f1218f6;
        public static int weixin_scan_tip = 0x7f1218f7;
        public static int wf_absent_record = 0x7f1218f8;
        public static int wf_absent_statistics = 0x7f1218f9;
        public static int wf_attend_name = 0x7f1218fa;
        public static int wf_attendance_count = 0x7f1218fb;
        public static int wf_choose_time = 0x7f1218fc;
        public static int wf_connected_wifi = 0x7f1218fd;
        public static int wf_data_error = 0x7f1218fe;
        public static int wf_early_count = 0x7f1218ff;
        public static int wf_end_time = 0x7f121900;
        public static int wf_home = 0x7f121901;
        public static int wf_i_know = 0x7f121902;
        public static int wf_late_count = 0x7f121903;
        public static int wf_leave_count = 0x7f121904;
        public static int wf_leave_individual = 0x7f121905;
        public static int wf_leave_reason = 0x7f121906;
        public static int wf_leave_record = 0x7f121907;
        public static int wf_leave_statistics = 0x7f121908;
        public static int wf_leave_time = 0x7f121909;
        public static int wf_no_data = 0x7f12190a;
        public static int wf_out_count = 0x7f12190b;
        public static int wf_out_person_count = 0x7f12190c;
        public static int wf_out_reason = 0x7f12190d;
        public static int wf_out_record = 0x7f12190e;
        public static int wf_out_statistics = 0x7f12190f;
        public static int wf_out_time = 0x7f121910;
        public static int wf_over_time_count = 0x7f121911;
        public static int wf_over_time_record = 0x7f121912;
        public static int wf_overtime_reason = 0x7f121913;
        public static int wf_overtime_statistics = 0x7f121914;
        public static int wf_overtime_time = 0x7f121915;
        public static int wf_punched_address = 0x7f121916;
        public static int wf_punched_time = 0x7f121917;
        public static int wf_start_time = 0x7f121918;
        public static int whose_punch_wifi_record = 0x7f121919;
        public static int wifi_add_failed = 0x7f12191b;
        public static int wifi_add_remind = 0x7f12191c;
        public static int wifi_edit_remind = 0x7f121921;
        public static int wifi_punch = 0x7f121928;
        public static int wifi_punch_record = 0x7f121929;
        public static int wifi_remind_empty_hint = 0x7f12192b;
        public static int wifi_remind_settings = 0x7f12192c;
        public static int wifi_setting = 0x7f12192f;
        public static int wifi_settings = 0x7f121930;
        public static int wifi_settings_add = 0x7f121931;
        public static int winning_tips = 0x7f121937;
        public static int withdraw_chat_message_tip = 0x7f121939;
        public static int withdrew_a_member_message = 0x7f12193a;
        public static int withdrew_a_message = 0x7f12193b;
        public static int words = 0x7f12193c;
        public static int work = 0x7f12193d;
        public static int work_time = 0x7f12193e;
        public static int work_time_label = 0x7f12193f;
        public static int working_day_text = 0x7f121940;
        public static int write_Backlog = 0x7f121941;
        public static int write_mail = 0x7f121942;
        public static int write_note_abadon = 0x7f121943;
        public static int write_note_draft = 0x7f121944;
        public static int write_notice_no = 0x7f121945;
        public static int write_notice_yes = 0x7f121946;
        public static int wrtite_notice_tips = 0x7f121947;
        public static int wx_notice_switch = 0x7f121948;
        public static int year = 0x7f12194e;
        public static int yes = 0x7f12194f;
        public static int yongster_mode_not_open = 0x7f121950;
        public static int youngster_info_1 = 0x7f121951;
        public static int youngster_info_2 = 0x7f121952;
        public static int youngster_info_3 = 0x7f121953;
        public static int ys_back_class = 0x7f121954;
        public static int ys_close = 0x7f121955;
        public static int ys_conn_micro_phone = 0x7f121956;
        public static int ys_disconn_micro_phone = 0x7f121957;
        public static int ys_download_error = 0x7f121958;
        public static int ys_end = 0x7f121959;
        public static int ys_end_class = 0x7f12195a;
        public static int ys_end_micro_phone = 0x7f12195b;
        public static int ys_init_error = 0x7f12195c;
        public static int ys_lining = 0x7f12195d;
        public static int ys_live_finish = 0x7f12195e;
        public static int ys_live_interrupt = 0x7f12195f;
        public static int ys_live_not_start = 0x7f121960;
        public static int ys_reload = 0x7f121961;
        public static int ys_unzip_error = 0x7f121962;
        public static int ys_unziping = 0x7f121963;
        public static int ziping = 0x7f121964;
    }

    public static final class style {

        private style() {}

        public static int ASTabLayoutStyle = 0x7f130000;
        public static int ASTabLayoutTextAppearance = 0x7f130001;
        public static int Animation = 0x7f130004;
        public static int AppButtonStyle = 0x7f130016;
        public static int AppThemeGray = 0x7f13001f;
        public static int AppThemeImagePreview = 0x7f130020;
        public static int AppThemeWhite = 0x7f130021;
        public static int AppTheme_AppBarOverlay = 0x7f130018;
        public static int AppTheme_Fullscreen = 0x7f130019;
        public static int AppTheme_Fullscreen_Transparent = 0x7f13001a;
        public static int AppTheme_Gravity = 0x7f13001b;
        public static int AppTheme_PopupOverlay = 0x7f13001c;
        public static int AppTheme_Transparent = 0x7f13001d;
        public static int AppTheme_Transparent_Gravity = 0x7f13001e;
        public static int BtnBack = 0x7f13012b;
        public static int Button_login_Submit = 0x7f130136;
        public static int CAppTheme = 0x7f13013a;
        public static int CXDatePickerDialog = 0x7f13013b;
        public static int CircleStyle = 0x7f130140;
        public static int DetailTab = 0x7f130165;
        public static int DialogTransparentWindowBg = 0x7f130168;
        public static int DownloadCenterProgressHorizontal = 0x7f13016a;
        public static int DownloadSeekBar = 0x7f13016b;
        public static int KnowledgeMenu = 0x7f130171;
        public static int MyDialogStyle = 0x7f13018a;
        public static int MySeekBar = 0x7f13018b;
        public static int MyTabLayoutStyle = 0x7f13018c;
        public static int NoBoundDialog = 0x7f13018d;
        public static int NotificationUIText = 0x7f13018e;
        public static int OnlineCourseProgressBar = 0x7f130197;
        public static int Radio_Button_Center_Text = 0x7f1301a9;
        public static int Radio_Button_Resource_Text = 0x7f1301aa;
        public static int SampleTheme = 0x7f1301be;
        public static int ScanProgressDialog = 0x7f1301bf;
        public static int ShapeAppearance_Rounded10dp = 0x7f1301dd;
        public static int ShapeAppearance_Rounded4dp = 0x7f1301de;
        public static int StudyTheme = 0x7f130222;
        public static int StudyTheme_Black = 0x7f130223;
        public static int StudyTheme_Dialog = 0x7f130224;
        public static int StudyTheme_Fullscreen = 0x7f130225;
        public static int StudyTheme_Fullscreen_Black = 0x7f130226;
        public static int StudyTheme_Fullscreen_NoAnimation = 0x7f130227;
        public static int StudyTheme_Fullscreen_Transparent = 0x7f130228;
        public static int StudyTheme_Fullscreen_Transparent_NoAnimation = 0x7f130229;
        public static int StudyTheme_NoAnimation = 0x7f13022a;
        public static int StudyTheme_Splash = 0x7f13022b;
        public static int StudyTheme_Transparent = 0x7f13022c;
        public static int StudyTheme_Transparent_NoAnimation = 0x7f13022d;
        public static int TabLayoutTextStyle = 0x7f130232;
        public static int TextAppearance_TabItem_Classroom = 0x7f1302ad;
        public static int Text_Content2_16 = 0x7f1302b5;
        public static int Text_Title_dialog_updateVersion = 0x7f1302c8;
        public static int Text_secTitle_updateVersion = 0x7f1302cd;
        public static int Theme_Dialog = 0x7f1302ec;
        public static int Theme_notAnimation = 0x7f130336;
        public static int abnormal_dialog_style = 0x7f130511;
        public static int best_beautiful_libs_publish_pop_windwo = 0x7f130513;
        public static int blue_btn = 0x7f130514;
        public static int bottom_dialog_animation = 0x7f130515;
        public static int bottom_dialog_style = 0x7f130516;
        public static int btn_notice_bg_text = 0x7f130518;
        public static int btn_stroke_black = 0x7f130519;
        public static int btn_style = 0x7f13051d;
        public static int chat_room_menu_item_splitter = 0x7f130525;
        public static int chat_room_menu_item_text_style = 0x7f130526;
        public static int chat_room_menu_item_wrapper = 0x7f130527;
        public static int customer_dialog = 0x7f13053d;
        public static int customer_dialog_bind = 0x7f13053e;
        public static int cx_cpermission_prompt = 0x7f130540;
        public static int dialogTheme = 0x7f130549;
        public static int dialog_bottom_dialog_animation = 0x7f13054a;
        public static int free_bookstore_Radio_Button_Center_Text = 0x7f13054e;
        public static int group_blue_text = 0x7f13054f;
        public static int group_common_blue_text = 0x7f130550;
        public static int group_common_text = 0x7f130551;
        public static int group_gray_text = 0x7f130552;
        public static int group_popwindow_text = 0x7f130553;
        public static int group_small_b3_text = 0x7f130554;
        public static int group_small_text = 0x7f130555;
        public static int group_sub_text = 0x7f130556;
        public static int group_sub_text_12 = 0x7f130557;
        public static int group_title_b3_text = 0x7f130558;
        public static int group_title_text = 0x7f130559;
        public static int lessonCheckBoxTheme = 0x7f130563;
        public static int loading_dialog = 0x7f130575;
        public static int message_center_indicator_default = 0x7f130578;
        public static int message_center_indicator_selected = 0x7f130579;
        public static int notAnimation = 0x7f13057c;
        public static int notice_setting_line = 0x7f13057d;
        public static int notice_setting_linearlayout_vertical_radius = 0x7f13057e;
        public static int notice_setting_switch = 0x7f13057f;
        public static int notice_setting_text_warp_13_0099ff = 0x7f130580;
        public static int notice_setting_text_warp_16_333333 = 0x7f130581;
        public static int opencourse_download_selectbar_style = 0x7f130585;
        public static int popwin_anim_style = 0x7f130599;
        public static int punch_record_calendar_day_style = 0x7f13059b;
        public static int punch_record_calendar_weekday_style = 0x7f13059c;
        public static int schedule_calendar_happen_time_dialog_style = 0x7f1305a0;
        public static int schedule_common_dialog_style = 0x7f1305a1;
        public static int schedule_label_list_style = 0x7f1305a2;
        public static int schedule_new_instance_style = 0x7f1305a3;
        public static int student_course_tablayout_selected = 0x7f1305a9;
        public static int study_account_ActivitySimpleCertification = 0x7f1305aa;
        public static int study_account_NoAnimation = 0x7f1305ab;
        public static int style0 = 0x7f1305ac;
        public static int style1 = 0x7f1305ad;
        public static int style_best_beautiful_lib_publish_input = 0x7f1305ae;
        public static int style_best_beautiful_lib_publish_input_tip = 0x7f1305af;
        public static int style_call_tools_panel_button = 0x7f1305b0;
        public static int style_call_tools_panel_button_wrapper = 0x7f1305b1;
        public static int style_chapter_tab_text = 0x7f1305b2;
        public static int style_course_tab_text = 0x7f1305b3;
        public static int style_debug_detail = 0x7f1305b4;
        public static int style_mainui_list_empty_tip = 0x7f1305b5;
        public static int style_schedule_calendar_date_text = 0x7f1305b6;
        public static int style_schedule_calendar_title_text = 0x7f1305b7;
        public static int style_schedule_calendar_week_text = 0x7f1305b8;
        public static int text_black_16 = 0x7f1305cf;
        public static int text_blue_16 = 0x7f1305d0;
        public static int text_bold = 0x7f1305d1;
        public static int text_gray_16 = 0x7f1305d5;
        public static int text_gray_40 = 0x7f1305d6;
        public static int text_lightgray_17 = 0x7f1305d8;
        public static int text_lightgray_18 = 0x7f1305d9;
        public static int text_title_15 = 0x7f1305df;
        public static int text_title_16 = 0x7f1305e0;
        public static int text_title_bold_16 = 0x7f1305e1;
        public static int title_text_black_24 = 0x7f1305f1;
        public static int topic_edit_tip_12 = 0x7f1305f2;
        public static int wifipunch_dialog_style = 0x7f1305f8;
        public static int wood_btn_bookmark = 0x7f1305f9;
    }

    public static final class styleable {

        private styleable() {}

        public static int[] AlbumGrid = {
            0x7f040031, 0x7f040032, 0x7f040033, 0x7f040034,
            0x7f040035, 0x7f040036, 0x7f040037, 0x7f040038
        };

        public static int AlbumGrid_albumColumnWidth = 0;

        public static int AlbumGrid_albumColumns = 1;

        public static int AlbumGrid_albumHorizontalSpacing = 2;

        public static int AlbumGrid_albumPaddingBottom = 3;

        public static int AlbumGrid_albumPaddingLeft = 4;

        public static int AlbumGrid_albumPaddingRight = 5;

        public static int AlbumGrid_albumPaddingTop = 6;

        public static int AlbumGrid_albumVerticalSpacing = 7;

        public static int[] BorderGridView = {
            0x7f04007f, 0x7f0402e8, 0x7f0402e9, 0x7f040783, 0x7f040784
        };

        public static int BorderGridView_borderFlag = 0;

        public static int BorderGridView_horizontalBorderColor = 1;

        public static int BorderGridView_horizontalBorderWidth = 2;

        public static int BorderGridView_verticalBorderColor = 3;

        public static int BorderGridView_verticalBorderWidth = 4;

        public static int[] CalendarPunchView = {
            0x7f0400f9, 0x7f0400fa, 0x7f0400fb, 0x7f0400fc,
            0x7f040101, 0x7f040102, 0x7f040103, 0x7f040104,
            0x7f040105, 0x7f040106, 0x7f04010b, 0x7f04010c,
            0x7f04010d, 0x7f04010f, 0x7f040110, 0x7f040111,
            0x7f040112, 0x7f040113, 0x7f040114, 0x7f040115,
            0x7f040116
        };

        public static int CalendarPunchView_cl_bg_select_color = 0;

        public static int CalendarPunchView_cl_bg_today_color = 1;

        public static int CalendarPunchView_cl_current_lunar_text_color = 2;

        public static int CalendarPunchView_cl_current_text_color = 3;

        public static int CalendarPunchView_cl_max_year = 4;

        public static int CalendarPunchView_cl_max_year_month = 5;

        public static int CalendarPunchView_cl_min_year = 6;

        public static int CalendarPunchView_cl_min_year_month = 7;

        public static int CalendarPunchView_cl_other_lunar_text_color = 8;

        public static int CalendarPunchView_cl_other_text_color = 9;

        public static int CalendarPunchView_cl_select_day = 10;

        public static int CalendarPunchView_cl_select_month = 11;

        public static int CalendarPunchView_cl_select_year = 12;

        public static int CalendarPunchView_cl_today_lunar_text_color = 13;

        public static int CalendarPunchView_cl_today_text_color = 14;

        public static int CalendarPunchView_cl_week_bg_color = 15;

        public static int CalendarPunchView_cl_week_class = 16;

        public static int CalendarPunchView_cl_week_height = 17;

        public static int CalendarPunchView_cl_week_text_color = 18;

        public static int CalendarPunchView_cl_week_text_size = 19;

        public static int CalendarPunchView_cl_weekday_labels = 20;

        public static int[] ContactItemView = {
            0x7f04016b, 0x7f04016c
        };

        public static int ContactItemView_contactItemImage = 0;

        public static int ContactItemView_contactItemName = 1;

        public static int[] CustomGridView = {
            0x7f040162, 0x7f040191, 0x7f0402cc, 0x7f04077d
        };

        public static int CustomGridView_columns = 0;

        public static int CustomGridView_count = 1;

        public static int CustomGridView_hMargin = 2;

        public static int CustomGridView_vMargin = 3;

        public static int[] FancyCoverFlow = {
            0x7f040013, 0x7f040462, 0x7f040599, 0x7f040774,
            0x7f040776, 0x7f040777
        };

        public static int FancyCoverFlow_actionDistance = 0;

        public static int FancyCoverFlow_maxRotation = 1;

        public static int FancyCoverFlow_scaleDownGravity = 2;

        public static int FancyCoverFlow_unselectedAlpha = 3;

        public static int FancyCoverFlow_unselectedSaturation = 4;

        public static int FancyCoverFlow_unselectedScale = 5;

        public static int[] GeneralSelectBar = {
            0x7f0400c3, 0x7f0400c4, 0x7f0400c5, 0x7f0400c6,
            0x7f0400c7, 0x7f0400c8
        };

        public static int GeneralSelectBar_centerBlockBackgroundResource = 0;

        public static int GeneralSelectBar_centerBlockLayoutResource = 1;

        public static int GeneralSelectBar_centerBlockPaddingBottom = 2;

        public static int GeneralSelectBar_centerBlockPaddingLeft = 3;

        public static int GeneralSelectBar_centerBlockPaddingRight = 4;

        public static int GeneralSelectBar_centerBlockPaddingTop = 5;

        public static int[] HomeVideo = {
            0x7f040788, 0x7f040789, 0x7f04078a
        };

        public static int HomeVideo_video_duration_margin_bottom = 0;

        public static int HomeVideo_video_duration_margin_end = 1;

        public static int HomeVideo_video_shadow_height = 2;

        public static int[] HorizontalListView = {
            0x010100e0, 0x01010129, 0x010103a5, 0x7f040205
        };

        public static int HorizontalListView_android_divider = 1;

        public static int HorizontalListView_android_fadingEdgeLength = 0;

        public static int HorizontalListView_android_requiresFadingEdge = 2;

        public static int HorizontalListView_dividerWidth = 3;

        public static int[] PowerfulRecyclerView = {
            0x7f0401fa, 0x7f0401fb, 0x7f0401ff, 0x7f040200, 0x7f040202,
            0x7f0404d7, 0x7f040597, 0x7f04077b
        };

        public static int PowerfulRecyclerView_dividerColor = 0;

        public static int PowerfulRecyclerView_dividerDrawable = 1;

        public static int PowerfulRecyclerView_dividerMarginLeft = 2;

        public static int PowerfulRecyclerView_dividerMarginRight = 3;

        public static int PowerfulRecyclerView_dividerSize = 4;

        public static int PowerfulRecyclerView_numColumns = 5;

        public static int PowerfulRecyclerView_rvOrientation = 6;

        public static int PowerfulRecyclerView_useStaggerLayout = 7;

        public static int[] RobotExpandCollapseView = {
            0x7f040011, 0x7f040012, 0x7f04002a, 0x7f040043,
            0x7f040045, 0x7f04012a, 0x7f04012c, 0x7f04016e,
            0x7f040176, 0x7f040177, 0x7f040180, 0x7f040246,
            0x7f040248, 0x7f04045e
        };

        public static int RobotExpandCollapseView_actionColor = 0;

        public static int RobotExpandCollapseView_actionCompoundDrawablePadding = 1;

        public static int RobotExpandCollapseView_actionSize = 2;

        public static int RobotExpandCollapseView_animAlphaStart = 3;

        public static int RobotExpandCollapseView_animDuration = 4;

        public static int RobotExpandCollapseView_collapseAction = 5;

        public static int RobotExpandCollapseView_collapseDrawable = 6;

        public static int RobotExpandCollapseView_contentColor = 7;

        public static int RobotExpandCollapseView_contentLineSpacingExtra = 8;

        public static int RobotExpandCollapseView_contentLineSpacingMultiplier = 9;

        public static int RobotExpandCollapseView_contentSize = 10;

        public static int RobotExpandCollapseView_expandAction = 11;

        public static int RobotExpandCollapseView_expandDrawable = 12;

        public static int RobotExpandCollapseView_maxCollapsedLines = 13;

        public static int[] RobotSpeechWaveView = {
            0x7f0403f8, 0x7f0403fa, 0x7f0403fc, 0x7f0403fe,
            0x7f04079b
        };

        public static int RobotSpeechWaveView_lineColor = 0;

        public static int RobotSpeechWaveView_lineMinHeight = 1;

        public static int RobotSpeechWaveView_lineSpace = 2;

        public static int RobotSpeechWaveView_lineWidth = 3;

        public static int RobotSpeechWaveView_waveOrientation = 4;

        public static int[] RockerView = {
            0x7f04004f, 0x7f04058c, 0x7f04058d, 0x7f04058e,
            0x7f04058f
        };

        public static int RockerView_areaBackground = 0;

        public static int RockerView_rockerBackground = 1;

        public static int RockerView_rockerCallBackMode = 2;

        public static int RockerView_rockerScale = 3;

        public static int RockerView_rockerSpeedLevel = 4;

        public static int[] RoundImageView = {
            0x7f040596
        };

        public static int RoundImageView_rounds = 0;

        public static int[] RoundedImageView = {
            0x0101011d, 0x7f040580, 0x7f040581, 0x7f040582,
            0x7f040583, 0x7f040584, 0x7f040585, 0x7f040586,
            0x7f040587, 0x7f040588, 0x7f040589, 0x7f04058a,
            0x7f04058b
        };

        public static int RoundedImageView_android_scaleType = 0;

        public static int RoundedImageView_riv_border_color = 1;

        public static int RoundedImageView_riv_border_width = 2;

        public static int RoundedImageView_riv_corner_radius = 3;

        public static int RoundedImageView_riv_corner_radius_bottom_left = 4;

        public static int RoundedImageView_riv_corner_radius_bottom_right = 5;

        public static int RoundedImageView_riv_corner_radius_top_left = 6;

        public static int RoundedImageView_riv_corner_radius_top_right = 7;

        public static int RoundedImageView_riv_mutate_background = 8;

        public static int RoundedImageView_riv_oval = 9;

        public static int RoundedImageView_riv_tile_mode = 10;

        public static int RoundedImageView_riv_tile_mode_x = 11;

        public static int RoundedImageView_riv_tile_mode_y = 12;

        public static int[] StarRatingView = {
            0x7f04056a, 0x7f040669, 0x7f04066f, 0x7f040670, 0x7f040671
        };

        public static int StarRatingView_ratable = 0;

        public static int StarRatingView_star_padding = 1;

        public static int StarRatingView_stat_half = 2;

        public static int StarRatingView_stat_off = 3;

        public static int StarRatingView_stat_on = 4;

        public static int[] WebActionView = {
            0x7f0404cc, 0x7f0404cd, 0x7f0404ce, 0x7f0404cf,
            0x7f0404d0, 0x7f0404d1, 0x7f0404d2, 0x7f0404d3,
            0x7f0404d4, 0x7f0404d5
        };

        public static int WebActionView_net_image_height = 0;

        public static int WebActionView_net_image_margin_bottom = 1;

        public static int WebActionView_net_image_margin_end = 2;

        public static int WebActionView_net_image_margin_start = 3;

        public static int WebActionView_net_image_margin_top = 4;

        public static int WebActionView_net_image_padding_bottom = 5;

        public static int WebActionView_net_image_padding_end = 6;

        public static int WebActionView_net_image_padding_start = 7;

        public static int WebActionView_net_image_padding_top = 8;

        public static int WebActionView_net_image_width = 9;

        public static int[] draggable_view = {
            0x7f040215, 0x7f0405b2, 0x7f040756
        };

        public static int draggable_view_drag_view_id = 0;

        public static int draggable_view_scroll_view_id = 1;

        public static int draggable_view_top_view_id = 2;
    }

    public static final class xml {

        private xml() {}

        public static int file_paths = 0x7f150000;
    }
}
