package com.elnoren.mobile.attachment;

public final class R {
  public static final class color {
    public static int lib_attachment_avatar_border = 2131100441;
    public static int lib_attachment_color_attachemt_content = 2131100442;
    public static int lib_attachment_color_attachemt_title = 2131100443;
    public static int lib_attachment_epub_seekbar_blue = 2131100444;
    public static int lib_attachment_epub_seekbar_gray = 2131100445;
    public static int lib_attachment_gray_ebebeb = 2131100446;

    private color() {}
  }

  public static final class dimen {
    public static int lib_attachment_content = 2131165971;
    public static int lib_attachment_icon_size = 2131165972;
    public static int lib_attachment_title = 2131165973;
    public static int lib_attachment_title_16 = 2131165974;

    private dimen() {}
  }

  public static final class drawable {
    public static int ic_web_chat_group_public = 2131233884;
    public static int icon_note_heji_default_logo = 2131234233;
    public static int lib_attachment_anim_voice_play = 2131234781;
    public static int lib_attachment_anim_voice_play1 = 2131234782;
    public static int lib_attachment_anim_voice_play2 = 2131234783;
    public static int lib_attachment_anim_voice_play3 = 2131234784;
    public static int lib_attachment_anim_voice_play4 = 2131234785;
    public static int lib_attachment_anim_voice_play5 = 2131234786;
    public static int lib_attachment_anim_voice_play6 = 2131234787;
    public static int lib_attachment_anim_voice_play7 = 2131234788;
    public static int lib_attachment_anim_voice_play8 = 2131234789;
    public static int lib_attachment_anim_voice_play9 = 2131234790;
    public static int lib_attachment_bg_attachment_group = 2131234791;
    public static int lib_attachment_bg_circle_border_cccccc = 2131234792;
    public static int lib_attachment_bg_circle_border_f4f5f6 = 2131234793;
    public static int lib_attachment_bg_circle_border_white = 2131234794;
    public static int lib_attachment_bg_circular_bead_ff0099ff = 2131234795;
    public static int lib_attachment_bg_conversation_head_round = 2131234796;
    public static int lib_attachment_bg_epub_border_fill_f4f5f6 = 2131234797;
    public static int lib_attachment_bg_epub_border_lightgray = 2131234798;
    public static int lib_attachment_bg_group_head_circle = 2131234799;
    public static int lib_attachment_bg_img_default = 2131234800;
    public static int lib_attachment_bg_img_default_att_header = 2131234801;
    public static int lib_attachment_bg_live_not_start = 2131234802;
    public static int lib_attachment_bg_live_streaming = 2131234803;
    public static int lib_attachment_bg_live_streaming_tip = 2131234804;
    public static int lib_attachment_bg_red_packet_card = 2131234805;
    public static int lib_attachment_bg_red_packet_card_bottom = 2131234806;
    public static int lib_attachment_bg_red_packet_card_mask = 2131234807;
    public static int lib_attachment_bg_toast = 2131234808;
    public static int lib_attachment_bg_video_boder_f2f2f2 = 2131234809;
    public static int lib_attachment_fg_gray_group_head = 2131234810;
    public static int lib_attachment_fg_group_head = 2131234811;
    public static int lib_attachment_ic_course_topic = 2131234812;
    public static int lib_attachment_ic_video_bottom_bg = 2131234813;
    public static int lib_attachment_icon_add_common_use = 2131234814;
    public static int lib_attachment_icon_app_tag = 2131234815;
    public static int lib_attachment_icon_approval = 2131234816;
    public static int lib_attachment_icon_att_weburl2 = 2131234817;
    public static int lib_attachment_icon_attach_voice_pause = 2131234818;
    public static int lib_attachment_icon_chat_message = 2131234819;
    public static int lib_attachment_icon_default_image = 2131234820;
    public static int lib_attachment_icon_default_pic = 2131234821;
    public static int lib_attachment_icon_delete = 2131234822;
    public static int lib_attachment_icon_delete_white = 2131234823;
    public static int lib_attachment_icon_group_head_item = 2131234824;
    public static int lib_attachment_icon_group_tag = 2131234825;
    public static int lib_attachment_icon_homework = 2131234826;
    public static int lib_attachment_icon_letter = 2131234827;
    public static int lib_attachment_icon_live_not_start = 2131234828;
    public static int lib_attachment_icon_live_right_arrow = 2131234829;
    public static int lib_attachment_icon_live_steaming = 2131234830;
    public static int lib_attachment_icon_location_tag = 2131234831;
    public static int lib_attachment_icon_meeting = 2131234832;
    public static int lib_attachment_icon_meeting_comment = 2131234833;
    public static int lib_attachment_icon_meeting_note = 2131234834;
    public static int lib_attachment_icon_more_atts = 2131234835;
    public static int lib_attachment_icon_notice = 2131234836;
    public static int lib_attachment_icon_person_info = 2131234837;
    public static int lib_attachment_icon_public_folder = 2131234838;
    public static int lib_attachment_icon_public_folder2 = 2131234839;
    public static int lib_attachment_icon_red_packet = 2131234840;
    public static int lib_attachment_icon_red_packet_open = 2131234841;
    public static int lib_attachment_icon_remind = 2131234842;
    public static int lib_attachment_icon_remind_logo = 2131234843;
    public static int lib_attachment_icon_resource_default = 2131234844;
    public static int lib_attachment_icon_schedule_share = 2131234845;
    public static int lib_attachment_icon_study_room = 2131234846;
    public static int lib_attachment_icon_topic_discuss = 2131234847;
    public static int lib_attachment_icon_video = 2131234848;
    public static int lib_attachment_icon_video_play = 2131234849;
    public static int lib_attachment_icon_voice_title_modify = 2131234850;
    public static int lib_attachment_icon_weburl = 2131234851;
    public static int lib_attachment_icon_weburl2 = 2131234852;
    public static int lib_attachment_icon_wifi_card = 2131234853;
    public static int lib_attachment_seekbar_style_ebebeb = 2131234854;
    public static int lib_attachment_voice_upload_bg = 2131234855;
    public static int lib_attachment_voice_upload_refresh_bg = 2131234856;
    public static int radius_c4c7cc_5dp = 2131235726;

    private drawable() {}
  }

  public static final class id {
    public static int attachmentLayout = 2131296506;
    public static int bookAuthorTv = 2131296588;
    public static int bookNameTv = 2131296590;
    public static int chapter = 2131297260;
    public static int cloud_file = 2131297351;
    public static int contentTv = 2131297392;
    public static int course = 2131297418;
    public static int course_info = 2131297441;
    public static int extractFromTv = 2131297934;
    public static int group = 2131298160;
    public static int iconCover = 2131298335;
    public static int ivExamHeader = 2131298653;
    public static int ivIcon = 2131298676;
    public static int ivImage = 2131298677;
    public static int ivMissionHeader = 2131298714;
    public static int ivTag = 2131298806;
    public static int iv_add_common_use = 2131298841;
    public static int iv_chapter_icon = 2131298890;
    public static int iv_cloud_icon = 2131298902;
    public static int iv_course_icon = 2131298917;
    public static int iv_group_icon = 2131298961;
    public static int iv_group_tag = 2131298962;
    public static int iv_icon = 2131298970;
    public static int iv_linker_image = 2131299013;
    public static int iv_logo = 2131299018;
    public static int iv_modify = 2131299036;
    public static int iv_remove = 2131299091;
    public static int iv_subject_icon = 2131299140;
    public static int iv_web_icon = 2131299167;
    public static int ll = 2131299391;
    public static int llContainer = 2131299425;
    public static int llContentContainer = 2131299429;
    public static int llImage = 2131299454;
    public static int llSeeDetails = 2131299512;
    public static int ll_progess = 2131299692;
    public static int ll_reply = 2131299707;
    public static int llmid = 2131299807;
    public static int lltext = 2131299821;
    public static int meeting_note = 2131300044;
    public static int newStyleParent = 2131300203;
    public static int note = 2131300232;
    public static int oldStyleParent = 2131300292;
    public static int pb = 2131300391;
    public static int rl = 2131300844;
    public static int rlBottomBackgroud = 2131300879;
    public static int rlConatainer = 2131300912;
    public static int rlContainer = 2131300914;
    public static int rlContentContainer = 2131300922;
    public static int rlRight = 2131301102;
    public static int rl_expend = 2131301267;
    public static int rl_notice = 2131301349;
    public static int rl_process = 2131301376;
    public static int rl_process_expend = 2131301377;
    public static int rl_web_container = 2131301479;
    public static int rlcontainer = 2131301489;
    public static int study_room = 2131302067;
    public static int subject = 2131302076;
    public static int tvAnchor = 2131302414;
    public static int tvAuthor = 2131302431;
    public static int tvClassName = 2131302488;
    public static int tvContent = 2131302508;
    public static int tvCourseTag = 2131302520;
    public static int tvExamTitle = 2131302576;
    public static int tvGroup = 2131302609;
    public static int tvMissionContent = 2131302788;
    public static int tvMissionTitle = 2131302789;
    public static int tvName = 2131302805;
    public static int tvProcess = 2131302873;
    public static int tvReplyName = 2131302930;
    public static int tvShowTimeTag = 2131303029;
    public static int tvSize = 2131303032;
    public static int tvSize_expend = 2131303033;
    public static int tvStatus = 2131303040;
    public static int tvTag = 2131303061;
    public static int tvTime = 2131303071;
    public static int tvTip = 2131303083;
    public static int tvTitle = 2131303091;
    public static int tvUploadProcess = 2131303126;
    public static int tv_Time = 2131303174;
    public static int tv_attachment_count = 2131303216;
    public static int tv_chapter_source = 2131303270;
    public static int tv_chapter_title = 2131303271;
    public static int tv_cloud_size = 2131303299;
    public static int tv_cloud_title = 2131303300;
    public static int tv_content = 2131303319;
    public static int tv_course_content = 2131303338;
    public static int tv_course_creator = 2131303339;
    public static int tv_course_subtitle = 2131303349;
    public static int tv_course_title = 2131303351;
    public static int tv_course_unit = 2131303352;
    public static int tv_delete = 2131303372;
    public static int tv_edit_tip = 2131303416;
    public static int tv_extract_content = 2131303441;
    public static int tv_extract_title = 2131303442;
    public static int tv_group = 2131303477;
    public static int tv_linkers_contexts = 2131303576;
    public static int tv_message = 2131303611;
    public static int tv_name = 2131303635;
    public static int tv_process = 2131303745;
    public static int tv_process_expend = 2131303746;
    public static int tv_subject_author = 2131303916;
    public static int tv_subject_title = 2131303917;
    public static int tv_subtitle = 2131303920;
    public static int tv_tag = 2131303929;
    public static int tv_time = 2131303961;
    public static int tv_title = 2131303982;
    public static int tv_web_content = 2131304055;
    public static int tv_web_title = 2131304056;
    public static int vMainContent = 2131304213;
    public static int vMask = 2131304214;
    public static int vPlayProgressView = 2131304224;
    public static int vPlayProgressView_expend = 2131304225;
    public static int vRoot = 2131304233;
    public static int videoCover = 2131304379;
    public static int wifi_card = 2131304683;

    private id() {}
  }

  public static final class layout {
    public static int lib_attachment_view_app_download = 2131494956;
    public static int lib_attachment_view_book = 2131494957;
    public static int lib_attachment_view_chat_course = 2131494958;
    public static int lib_attachment_view_chat_group = 2131494959;
    public static int lib_attachment_view_chat_message = 2131494960;
    public static int lib_attachment_view_cloud_file = 2131494961;
    public static int lib_attachment_view_cloud_folder = 2131494962;
    public static int lib_attachment_view_course = 2131494963;
    public static int lib_attachment_view_course_common = 2131494964;
    public static int lib_attachment_view_course_discuss = 2131494965;
    public static int lib_attachment_view_course_info = 2131494966;
    public static int lib_attachment_view_course_video = 2131494967;
    public static int lib_attachment_view_data_folder = 2131494968;
    public static int lib_attachment_view_exam = 2131494969;
    public static int lib_attachment_view_folder = 2131494970;
    public static int lib_attachment_view_group = 2131494971;
    public static int lib_attachment_view_layout_tail = 2131494972;
    public static int lib_attachment_view_live = 2131494973;
    public static int lib_attachment_view_map_location = 2131494974;
    public static int lib_attachment_view_meeting = 2131494975;
    public static int lib_attachment_view_meeting_note = 2131494976;
    public static int lib_attachment_view_microcourse = 2131494977;
    public static int lib_attachment_view_mission = 2131494978;
    public static int lib_attachment_view_newlinker = 2131494979;
    public static int lib_attachment_view_newvideo_file = 2131494980;
    public static int lib_attachment_view_newvoice_file = 2131494981;
    public static int lib_attachment_view_note = 2131494982;
    public static int lib_attachment_view_note_video_file = 2131494983;
    public static int lib_attachment_view_notice = 2131494984;
    public static int lib_attachment_view_red_packet = 2131494985;
    public static int lib_attachment_view_red_packet_for_chat = 2131494986;
    public static int lib_attachment_view_remind = 2131494987;
    public static int lib_attachment_view_schedule_card = 2131494988;
    public static int lib_attachment_view_study_room = 2131494989;
    public static int lib_attachment_view_subject = 2131494990;
    public static int lib_attachment_view_topic = 2131494991;
    public static int lib_attachment_view_topic_folder = 2131494992;
    public static int lib_attachment_view_unsupported_red_packet = 2131494993;
    public static int lib_attachment_view_unsupported_type = 2131494994;
    public static int lib_attachment_view_userinfo = 2131494995;
    public static int lib_attachment_view_web = 2131494996;
    public static int lib_attachment_view_web_group_public = 2131494997;
    public static int lib_attachment_view_wifi_card = 2131494998;

    private layout() {}
  }

  public static final class string {
    public static int lib_attachment__epub_extracted_from = 2131888816;
    public static int lib_attachment_attach_microcourse = 2131888817;
    public static int lib_attachment_attachment_mtailview_notice = 2131888818;
    public static int lib_attachment_comment_cancle = 2131888819;
    public static int lib_attachment_comment_no_wifi_message_without_size = 2131888820;
    public static int lib_attachment_common_collection = 2131888821;
    public static int lib_attachment_common_delete = 2131888822;
    public static int lib_attachment_continuation = 2131888823;
    public static int lib_attachment_delete_attachemt_message = 2131888824;
    public static int lib_attachment_host = 2131888825;
    public static int lib_attachment_live = 2131888826;
    public static int lib_attachment_live_status_delete = 2131888827;
    public static int lib_attachment_live_status_details = 2131888828;
    public static int lib_attachment_live_status_finish = 2131888829;
    public static int lib_attachment_live_status_living = 2131888830;
    public static int lib_attachment_live_status_not_start = 2131888831;
    public static int lib_attachment_live_status_review = 2131888832;
    public static int lib_attachment_message_location_share = 2131888833;
    public static int lib_attachment_message_of_xxx = 2131888834;
    public static int lib_attachment_message_view_red_packet = 2131888835;
    public static int lib_attachment_note_attachment_from = 2131888836;
    public static int lib_attachment_ok = 2131888837;
    public static int lib_attachment_picture = 2131888838;
    public static int lib_attachment_red_packet_delete_hint = 2131888839;
    public static int lib_attachment_tab_note = 2131888840;
    public static int lib_attachment_topiclist_createTopic = 2131888841;
    public static int lib_attachment_voiceattachment_unupload = 2131888842;
    public static int lib_attachment_voiceattachment_update_title = 2131888843;
    public static int lib_attachment_voiceattachment_upload_failed = 2131888844;
    public static int lib_attachment_voiceattachment_upload_notExist = 2131888845;
    public static int lib_attachment_voiceattachment_wait_upload = 2131888846;

    private string() {}
  }

  public static final class style {
    public static int ShapeAppearance_Rounded4dp = 2131952094;

    private style() {}
  }
}
