package com.elnoren.mobile;

public final class R {

    public static final class ViewIds {

        public static int btn_mic_switch = 2131296943;

        public static int btn_more = 2131296945;

        public static int btn_move = 2131296948;

        public static int btn_new_discuss = 2131296951;

        public static int btn_new_group = 2131296952;

        public static int btn_new_notice = 2131296953;

        public static int btn_new_topic = 2131296954;

        public static int btn_new_topic_show = 2131296955;

        public static int btn_next = 2131296956;

        public static int btn_note = 2131296957;

        public static int btn_ok = 2131296962;

        public static int btn_open = 2131296963;

        public static int btn_operation = 2131296968;

        public static int btn_option = 2131296969;

        public static int btn_option2 = 2131296970;

        public static int btn_option3 = 2131296971;

        public static int btn_pickup = 2131296973;

        public static int btn_positive = 2131296974;

        public static int btn_praise = 2131296975;

        public static int btn_publish = 2131296976;

        public static int btn_quote = 2131296977;

        public static int btn_read = 2131296978;

        public static int btn_refuse = 2131296980;

        public static int btn_refuse_call = 2131296981;

        public static int btn_refuse_voice = 2131296982;

        public static int btn_reject = 2131296983;

        public static int btn_remind_email = 2131296984;

        public static int btn_remind_in_app = 2131296985;

        public static int btn_remind_phone = 2131296986;

        public static int btn_remind_sms = 2131296987;

        public static int btn_remove = 2131296988;

        public static int btn_remove_cs = 2131296989;

        public static int btn_reply = 2131296990;

        public static int btn_reply_send = 2131296991;

        public static int btn_reset = 2131296992;

        public static int btn_reward = 2131296993;

        public static int btn_right = 2131296994;

        public static int btn_rq_code = 2131296997;

        public static int btn_save = 2131296998;

        public static int btn_save_album = 2131296999;

        public static int btn_save_all = 2131297000;

        public static int btn_save_cloud = 2131297001;

        public static int btn_save_email = 2131297002;

        public static int btn_save_relay = 2131297003;

        public static int btn_save_reply = 2131297004;

        public static int btn_scale_mode = 2131297005;

        public static int btn_search = 2131297007;

        public static int btn_search_message = 2131297008;

        public static int btn_sel = 2131297009;

        public static int btn_send = 2131297011;

        public static int btn_send_both = 2131297012;

        public static int btn_send_message = 2131297013;

        public static int btn_send_off_hd = 2131297014;

        public static int btn_send_on_hd = 2131297015;

        public static int btn_send_text = 2131297016;

        public static int btn_send_voice = 2131297017;

        public static int btn_settingDone = 2131297019;

        public static int btn_share = 2131297020;

        public static int btn_slipBtnAllOnline = 2131297023;

        public static int btn_slipBtnOnlyWifi = 2131297024;

        public static int btn_smilies = 2131297025;

        public static int btn_speaker_switch = 2131297026;

        public static int btn_status_operate = 2131297027;

        public static int btn_study_record = 2131297030;

        public static int btn_subject = 2131297031;

        public static int btn_subject_chapter = 2131297032;

        public static int btn_subscribe = 2131297034;

        public static int btn_support = 2131297035;

        public static int btn_teach_resource = 2131297036;

        public static int btn_time = 2131297038;

        public static int btn_upload = 2131297044;

        public static int btn_video = 2131297045;

        public static int btn_violation_know = 2131297049;

        public static int btn_voice = 2131297050;

        public static int btn_voice_record = 2131297051;

        public static int btn_zoomin = 2131297056;

        public static int btninviteFriend = 2131297058;

        public static int button = 2131297059;

        public static int button2 = 2131297060;

        public static int button_close = 2131297065;

        public static int button_preview = 2131297066;

        public static int button_punch = 2131297067;

        public static int button_punch_stu = 2131297068;

        public static int c = 2131297071;

        public static int cToolBar = 2131297072;

        public static int c_action = 2131297073;

        public static int c_chat = 2131297074;

        public static int c_speech = 2131297075;

        public static int calendarView = 2131297078;

        public static int calendar_cancle = 2131297080;

        public static int calendar_dialog_remind_flag_icon = 2131297081;

        public static int calendar_dialog_time_flag_icon = 2131297082;

        public static int calendar_line = 2131297083;

        public static int calendar_line_1 = 2131297084;

        public static int calendar_ok = 2131297085;

        public static int calendar_references = 2131297086;

        public static int calendar_remind = 2131297087;

        public static int calendar_remind_tv = 2131297088;

        public static int calendar_time = 2131297089;

        public static int calendar_time_info = 2131297090;

        public static int calendar_time_tv = 2131297091;

        public static int calendar_top = 2131297092;

        public static int calendar_top_title = 2131297093;

        public static int calenderModelIv = 2131297094;

        public static int call_cbConditions = 2131297096;

        public static int camera = 2131297097;

        public static int cancel = 2131297099;

        public static int card_view = 2131297108;

        public static int card_view_Off = 2131297109;

        public static int cataLine = 2131297111;

        public static int cateWaitBar = 2131297113;

        public static int categoryIcon = 2131297114;

        public static int categoryTv = 2131297116;

        public static int category_loading = 2131297118;

        public static int cb = 2131297119;

        public static int cbAddMember = 2131297120;

        public static int cbAdminBan = 2131297121;

        public static int cbAdminBanComments = 2131297122;

        public static int cbAdminBanDelect = 2131297123;

        public static int cbAdminBan_pf = 2131297124;

        public static int cbAdminBan_share = 2131297125;

        public static int cbAllowQuit = 2131297126;

        public static int cbAllowViewreply = 2131297127;

        public static int cbApply = 2131297128;

        public static int cbCheck = 2131297129;

        public static int cbCheckTopic = 2131297130;

        public static int cbCheckTopicReply = 2131297131;

        public static int cbCheckTopic_administrators = 2131297132;

        public static int cbCheckTopic_browseMode = 2131297133;

        public static int cbCheckTopic_cloudstorage = 2131297134;

        public static int cbCheckTopic_delete_cause = 2131297135;

        public static int cbCheckTopic_groupchat = 2131297136;

        public static int cbCheckTopic_statistics = 2131297137;

        public static int cbChoose = 2131297138;

        public static int cbConditions = 2131297139;

        public static int cbCurriculum = 2131297140;

        public static int cbDeleteNotCompanyMember = 2131297141;

        public static int cbGroupChatRoomVisible = 2131297143;

        public static int cbGroupCheck = 2131297144;

        public static int cbGroupDynamic = 2131297145;

        public static int cbGroupQRCode = 2131297146;

        public static int cbHeadImgVisible = 2131297147;

        public static int cbHeadImgVisible_tag = 2131297148;

        public static int cbHeadUnitVisible = 2131297149;

        public static int cbHideHim = 2131297150;

        public static int cbIM = 2131297151;

        public static int cbLesson = 2131297152;

        public static int cbLinkShare = 2131297153;

        public static int cbMarketVisible = 2131297154;

        public static int cbNeedVerify = 2131297155;

        public static int cbNewMsgTip = 2131297156;

        public static int cbNoDisturbing = 2131297157;

        public static int cbNoticeDetail = 2131297158;

        public static int cbNoticeDialog = 2131297159;

        public static int cbNoticeManage = 2131297160;

        public static int cbOriginalImg = 2131297161;

        public static int cbPrivate = 2131297162;

        public static int cbPrize = 2131297163;

        public static int cbPublicSwitch = 2131297164;

        public static int cbPush = 2131297165;

        public static int cbQRCodeSwitch = 2131297166;

        public static int cbQRCodeVisible = 2131297167;

        public static int cbQRCodeVisibleSwitch = 2131297168;

        public static int cbRead = 2131297169;

        public static int cbReceiveMsg = 2131297170;

        public static int cbReceivePrivateMessage = 2131297171;

        public static int cbRedHint = 2131297172;

        public static int cbSelect = 2131297173;

        public static int cbSelecteAll = 2131297174;

        public static int cbSelected = 2131297175;

        public static int cbSelector = 2131297176;

        public static int cbSelf = 2131297177;

        public static int cbSet = 2131297178;

        public static int cbShowGroupDynamic = 2131297181;

        public static int cbSilent = 2131297182;

        public static int cbValidateSwitch = 2131297183;

        public static int cbWXNotice = 2131297184;

        public static int cb_2_min = 2131297186;

        public static int cb_30_min = 2131297187;

        public static int cb_5_min = 2131297188;

        public static int cb_ali_selected = 2131297189;

        public static int cb_answer = 2131297190;

        public static int cb_app_remind = 2131297191;

        public static int cb_app_remind_send = 2131297192;

        public static int cb_ask = 2131297193;

        public static int cb_bonus_selected = 2131297194;

        public static int cb_check = 2131297195;

        public static int cb_checked = 2131297197;

        public static int cb_devider = 2131297198;

        public static int cb_dont_ask = 2131297199;

        public static int cb_downSetting_selectedName = 2131297200;

        public static int cb_email_remind = 2131297201;

        public static int cb_email_remind_send = 2131297202;

        public static int cb_essence_label = 2131297203;

        public static int cb_no_remind = 2131297204;

        public static int cb_one_day = 2131297205;

        public static int cb_one_hour = 2131297206;

        public static int cb_phone_remind = 2131297208;

        public static int cb_phone_remind_send = 2131297209;

        public static int cb_select = 2131297210;

        public static int cb_select_all = 2131297211;

        public static int cb_selected = 2131297212;

        public static int cb_selected_conversation = 2131297213;

        public static int cb_selected_dialog = 2131297214;

        public static int cb_selected_standard = 2131297215;

        public static int cb_selected_window = 2131297216;

        public static int cb_selector = 2131297217;

        public static int cb_selector1 = 2131297218;

        public static int cb_selector10 = 2131297219;

        public static int cb_selector11 = 2131297220;

        public static int cb_selector12 = 2131297221;

        public static int cb_selector13 = 2131297222;

        public static int cb_selector16 = 2131297223;

        public static int cb_selector17 = 2131297224;

        public static int cb_selector2 = 2131297225;

        public static int cb_selector3 = 2131297226;

        public static int cb_selector4 = 2131297227;

        public static int cb_selector5 = 2131297228;

        public static int cb_selector6 = 2131297229;

        public static int cb_selector7 = 2131297230;

        public static int cb_selector8 = 2131297231;

        public static int cb_selector9 = 2131297232;

        public static int cb_show_elite = 2131297233;

        public static int cb_sms_remind = 2131297234;

        public static int cb_sms_remind_send = 2131297235;

        public static int cb_top = 2131297236;

        public static int cb_two_day = 2131297237;

        public static int cb_wallet_selected = 2131297238;

        public static int cb_wx_remind = 2131297239;

        public static int cb_wx_remind_send = 2131297240;

        public static int cb_wx_selected = 2131297241;

        public static int cb_zhunshi = 2131297242;

        public static int cbpublic_group = 2131297243;

        public static int cbsendMessageToMember = 2131297244;

        public static int centerContiner = 2131297247;

        public static int center_divider = 2131297250;

        public static int center_view = 2131297253;

        public static int channelLayout = 2131297259;

        public static int chapter_index = 2131297261;

        public static int chapter_list = 2131297262;

        public static int chapter_name = 2131297263;

        public static int chapter_progress = 2131297264;

        public static int chapter_status = 2131297265;

        public static int chapter_tab_bar = 2131297266;

        public static int chapter_title = 2131297267;

        public static int chatIv = 2131297268;

        public static int chatLayout = 2131297269;

        public static int chatLogo = 2131297270;

        public static int chat_container = 2131297271;

        public static int chat_header = 2131297272;

        public static int chat_reload_layout = 2131297273;

        public static int chatting_send_btn = 2131297274;

        public static int check = 2131297275;

        public static int checkBox = 2131297276;

        public static int check_answer = 2131297277;

        public static int check_open = 2131297279;

        public static int check_right = 2131297280;

        public static int chooseAttendanceGroupTv = 2131297284;

        public static int chooseDateTv = 2131297285;

        public static int chooseDepartmentTv = 2131297286;

        public static int chooseTodayTv = 2131297287;

        public static int choose_camera = 2131297288;

        public static int choose_canncel = 2131297289;

        public static int choose_pick = 2131297290;

        public static int choose_text = 2131297291;

        public static int chronometer = 2131297292;

        public static int circleView = 2131297295;

        public static int circle_loading = 2131297297;

        public static int civ_avatar = 2131297299;

        public static int clContent = 2131297300;

        public static int cl_content = 2131297301;

        public static int cl_layout_daily_statistics = 2131297302;

        public static int cl_main_page = 2131297303;

        public static int cl_parent = 2131297304;

        public static int cl_video_container = 2131297305;

        public static int clamp = 2131297306;

        public static int clarity = 2131297307;

        public static int class_chat = 2131297308;

        public static int class_checked = 2131297309;

        public static int class_content = 2131297310;

        public static int class_four = 2131297311;

        public static int class_line = 2131297312;

        public static int class_list = 2131297313;

        public static int class_name = 2131297314;

        public static int class_num = 2131297315;

        public static int class_one = 2131297316;

        public static int class_three = 2131297317;

        public static int class_time = 2131297318;

        public static int class_title = 2131297319;

        public static int class_two = 2131297320;

        public static int classes_info = 2131297321;

        public static int classic_course_doc = 2131297322;

        public static int classic_course_video = 2131297323;

        public static int clazz = 2131297324;

        public static int clazz_name = 2131297325;

        public static int clbarLayout = 2131297326;

        public static int clear_schedule_time = 2131297327;

        public static int clearing_files = 2131297330;

        public static int clickLayout = 2131297331;

        public static int clickView = 2131297333;

        public static int click_Collection = 2131297334;

        public static int clockDateTimeTv = 2131297338;

        public static int clockDescTv = 2131297339;

        public static int clockLayout = 2131297340;

        public static int clockSettingTimeTv = 2131297341;

        public static int clockTv = 2131297342;

        public static int clockTypeTv = 2131297343;

        public static int clockWorkTypeTv = 2131297344;

        public static int close = 2131297346;

        public static int close2 = 2131297347;

        public static int close_btn = 2131297348;

        public static int close_view = 2131297349;

        public static int collapsing_toolbar = 2131297354;

        public static int comment = 2131297360;

        public static int compilation = 2131297370;

        public static int complainContent = 2131297371;

        public static int confirm = 2131297373;

        public static int confirmTv = 2131297374;

        public static int confirm_screen = 2131297377;

        public static int connect_progress = 2131297379;

        public static int constraintLayout = 2131297381;

        public static int contact = 2131297382;

        public static int contact_view = 2131297383;

        public static int contaier = 2131297384;

        public static int container = 2131297385;

        public static int content = 2131297387;

        public static int contentLayout = 2131297388;

        public static int contentLv = 2131297389;

        public static int contentSV = 2131297391;

        public static int contentView = 2131297393;

        public static int contentViewOff = 2131297394;

        public static int content_container = 2131297396;

        public static int content_cover = 2131297397;

        public static int content_fragment = 2131297398;

        public static int content_recyclerView = 2131297399;

        public static int content_screen = 2131297400;

        public static int content_view = 2131297402;

        public static int content_view_ql = 2131297403;

        public static int content_view_yp = 2131297404;

        public static int control_password = 2131297407;

        public static int control_view = 2131297408;

        public static int copy = 2131297410;

        public static int count = 2131297413;

        public static int countLayout = 2131297414;

        public static int countTv = 2131297415;

        public static int count_down = 2131297416;

        public static int course_bottom_bar = 2131297419;

        public static int course_catalog = 2131297420;

        public static int course_chapter = 2131297421;

        public static int course_chat_student = 2131297422;

        public static int course_class_chat = 2131297423;

        public static int course_class_manager = 2131297424;

        public static int course_classmates = 2131297425;

        public static int course_classmates_bottom = 2131297426;

        public static int course_curriculum_header = 2131297427;

        public static int course_datum = 2131297428;

        public static int course_discuss_group = 2131297429;

        public static int course_discuss_student = 2131297430;

        public static int course_discuss_student_bottom = 2131297431;

        public static int course_discuss_teacher = 2131297432;

        public static int course_exam = 2131297433;

        public static int course_exam_student = 2131297434;

        public static int course_exam_student_bottom = 2131297435;

        public static int course_footer = 2131297436;

        public static int course_help_tips = 2131297437;

        public static int course_homework = 2131297438;

        public static int course_image = 2131297439;

        public static int course_img = 2131297440;

        public static int course_info = 2131297441;

        public static int course_info_divider = 2131297442;

        public static int course_information = 2131297443;

        public static int course_knowledge = 2131297444;

        public static int course_manage = 2131297445;

        public static int course_name = 2131297446;

        public static int course_notice = 2131297447;

        public static int course_notice_student = 2131297448;

        public static int course_question = 2131297449;

        public static int course_question_bottom = 2131297450;

        public static int course_refresh_tip = 2131297451;

        public static int course_revise = 2131297452;

        public static int course_statistics = 2131297453;

        public static int course_tab_bar = 2131297454;

        public static int course_task = 2131297455;

        public static int course_thesis = 2131297456;

        public static int course_thesis_student = 2131297457;

        public static int course_title = 2131297458;

        public static int course_toolbar = 2131297459;

        public static int course_top = 2131297460;

        public static int course_type = 2131297461;

        public static int course_work_student = 2131297462;

        public static int course_work_student_bottom = 2131297463;

        public static int cover = 2131297464;

        public static int cover_img = 2131297465;

        public static int cover_view = 2131297466;

        public static int creat_group = 2131297468;

        public static int createBottomLine = 2131297469;

        public static int createNoteBar = 2131297470;

        public static int createTopLine = 2131297471;

        public static int create_course = 2131297472;

        public static int create_course_clazz = 2131297473;

        public static int creator = 2131297474;

        public static int credit = 2131297475;

        public static int cropImageView = 2131297476;

        public static int crop_image_view = 2131297484;

        public static int current = 2131297498;

        public static int currentDateTv = 2131297499;

        public static int current_network = 2131297501;

        public static int current_time = 2131297502;

        public static int cursor = 2131297503;

        public static int custom_list = 2131297506;

        public static int cvPlayer = 2131297511;

        public static int cv_account = 2131297512;

        public static int cv_binding_unit = 2131297513;

        public static int cv_bookshelf = 2131297514;

        public static int cv_cloud_belrafen = 2131297515;

        public static int cv_cloud_belrafen_mirror = 2131297516;

        public static int cv_course = 2131297517;

        public static int cv_group = 2131297518;

        public static int cv_home_background = 2131297519;

        public static int cv_logout = 2131297520;

        public static int cv_me = 2131297521;

        public static int cv_name = 2131297522;

        public static int cv_notebook = 2131297523;

        public static int cv_personal_info = 2131297524;

        public static int cv_schedule = 2131297525;

        public static int cv_settings = 2131297526;

        public static int cv_sex = 2131297527;

        public static int cycleLayout = 2131297529;

        public static int cycleTv = 2131297530;

        public static int dailyRecyclerView = 2131297531;

        public static int danmaku_setting = 2131297532;

        public static int danmaku_switch = 2131297533;

        public static int danmaku_view = 2131297534;

        public static int danmu = 2131297535;

        public static int danmu_switch = 2131297536;

        public static int data = 2131297538;

        public static int date = 2131297539;

        public static int dateLayout = 2131297541;

        public static int dateMonthSelectLayout = 2131297542;

        public static int dateTv = 2131297544;

        public static int day = 2131297546;

        public static int default_avatar = 2131297552;

        public static int delete = 2131297563;

        public static int deleteCover = 2131297564;

        public static int delete_iv = 2131297565;

        public static int delete_recent_play_list_ib = 2131297566;

        public static int delete_recent_play_list_linearLayout = 2131297567;

        public static int deliverline = 2131297569;

        public static int descTv = 2131297573;

        public static int description_layout = 2131297574;

        public static int detail_done_icon = 2131297583;

        public static int detail_label_zone = 2131297586;

        public static int detail_priority_pop_zone = 2131297588;

        public static int detail_title_zone = 2131297592;

        public static int dev_name_text = 2131297593;

        public static int device_list = 2131297594;

        public static int devider = 2131297600;

        public static int dgvSubscriptions = 2131297601;

        public static int dialog_happen_time_back = 2131297611;

        public static int dialog_remind_back = 2131297615;

        public static int dialog_tip = 2131297620;

        public static int discuss = 2131297629;

        public static int discuss_chapter = 2131297630;

        public static int discuss_chapter_list = 2131297631;

        public static int discuss_new = 2131297632;

        public static int dismissVerify = 2131297634;

        public static int diver = 2131297636;

        public static int divideLine = 2131297637;

        public static int divideLine1 = 2131297638;

        public static int divideLine2 = 2131297639;

        public static int divideLine3 = 2131297640;

        public static int divide_line = 2131297641;

        public static int divide_line2 = 2131297642;

        public static int divide_view = 2131297643;

        public static int divider = 2131297644;

        public static int divider1 = 2131297645;

        public static int divider2 = 2131297646;

        public static int divider3 = 2131297647;

        public static int dividerBottom = 2131297648;

        public static int dividerIv = 2131297649;

        public static int dividerLine = 2131297650;

        public static int dividerLine1 = 2131297651;

        public static int dividerLine2 = 2131297652;

        public static int dividerLine3 = 2131297653;

        public static int dividerTop = 2131297655;

        public static int divider_1 = 2131297656;

        public static int divider_2 = 2131297657;

        public static int divider_app = 2131297658;

        public static int divider_bottom = 2131297659;

        public static int divider_call = 2131297660;

        public static int divider_email = 2131297661;

        public static int divider_replay_all = 2131297663;

        public static int divider_sms = 2131297664;

        public static int divider_study_note = 2131297665;

        public static int divider_study_record = 2131297666;

        public static int divider_up = 2131297667;

        public static int divider_view = 2131297668;

        public static int divider_view1 = 2131297669;

        public static int divier1 = 2131297670;

        public static int divier2 = 2131297671;

        public static int divler = 2131297672;

        public static int dliver = 2131297673;

        public static int doc_container = 2131297674;

        public static int doc_name_textView = 2131297675;

        public static int doc_reload_layout = 2131297676;

        public static int doc_size_textView = 2131297677;

        public static int doc_type_imageView = 2131297678;

        public static int document = 2131297679;

        public static int document_list_empty_view = 2131297680;

        public static int down_tip_view = 2131297683;

        public static int download = 2131297684;

        public static int downloadContainer = 2131297685;

        public static int downloadView = 2131297687;

        public static int download_btn = 2131297688;

        public static int download_count = 2131297689;

        public static int download_listview = 2131297690;

        public static int download_progress = 2131297691;

        public static int download_recycleview = 2131297693;

        public static int downloaded_course_list = 2131297694;

        public static int downloading_image = 2131297695;

        public static int dragView = 2131297704;

        public static int ds_header_view = 2131297711;

        public static int ds_tabs_indicator = 2131297712;

        public static int durationTv = 2131297713;
    }
}
