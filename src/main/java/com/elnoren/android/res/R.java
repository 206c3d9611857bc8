package com.elnoren.android.res;

public final class R {

  public static final class anim {
    private anim() {}

    public static int cx_activity_close_enter = 2130772012;

    public static int cx_activity_close_exit = 2130772013;

    public static int cx_activity_open_enter = 2130772014;

    public static int cx_activity_open_exit = 2130772015;

    public static int cx_empty = 2130772016;

    public static int cx_fade_in_short = 2130772017;

    public static int cx_fade_out_short = 2130772018;

    public static int cx_fragment_close_enter = 2130772024;

    public static int cx_fragment_close_exit = 2130772025;

    public static int cx_fragment_open_enter = 2130772026;

    public static int cx_fragment_open_exit = 2130772027;

    public static int cx_slide_in_bottom = 2130772030;

    public static int cx_slide_in_left_short = 2130772031;

    public static int cx_slide_in_right = 2130772032;

    public static int cx_slide_in_top = 2130772033;

    public static int cx_slide_out_bottom = 2130772034;

    public static int cx_slide_out_left = 2130772035;

    public static int cx_slide_out_right_short = 2130772036;

    public static int cx_slide_out_top = 2130772037;
  }

  public static final class color {
    private color() {}

    public static int cx_black = 2131100159;

    public static int cx_colorOnPrimary = 2131100160;

    public static int cx_colorOnSecondary = 2131100161;

    public static int cx_colorPrimaryVariant = 2131100162;

    public static int cx_colorSecondary = 2131100163;

    public static int cx_colorSecondaryVariant = 2131100164;

    public static int cx_night_colorOnPrimary = 2131100171;

    public static int cx_night_colorOnSecondary = 2131100172;

    public static int cx_night_colorPrimaryVariant = 2131100173;

    public static int cx_night_colorSecondary = 2131100174;

    public static int cx_night_colorSecondaryVariant = 2131100175;

    public static int cx_night_primary = 2131100176;

    public static int cx_night_windowBackground = 2131100177;

    public static int cx_primary = 2131100178;

    public static int cx_white = 2131100180;

    public static int cx_widget_cx_toolbar_action_button_text = 2131100181;

    public static int cx_widget_cx_toolbar_action_button_text_disable = 2131100182;

    public static int cx_widget_cx_toolbar_action_button_text_normal = 2131100183;

    public static int cx_widget_cx_toolbar_title_text = 2131100184;

    public static int cx_widget_cx_toolbar_toolbar_divider = 2131100185;

    public static int cx_windowBackground = 2131100186;

    public static int md_theme_dark_background = 2131100991;

    public static int md_theme_dark_error = 2131100992;

    public static int md_theme_dark_errorContainer = 2131100993;

    public static int md_theme_dark_inverseOnSurface = 2131100994;

    public static int md_theme_dark_inversePrimary = 2131100995;

    public static int md_theme_dark_inverseSurface = 2131100996;

    public static int md_theme_dark_onBackground = 2131100997;

    public static int md_theme_dark_onError = 2131100998;

    public static int md_theme_dark_onErrorContainer = 2131100999;

    public static int md_theme_dark_onPrimary = 2131101000;

    public static int md_theme_dark_onPrimaryContainer = 2131101001;

    public static int md_theme_dark_onSecondary = 2131101002;

    public static int md_theme_dark_onSecondaryContainer = 2131101003;

    public static int md_theme_dark_onSurface = 2131101004;

    public static int md_theme_dark_onSurfaceVariant = 2131101005;

    public static int md_theme_dark_onTertiary = 2131101006;

    public static int md_theme_dark_onTertiaryContainer = 2131101007;

    public static int md_theme_dark_outline = 2131101008;

    public static int md_theme_dark_outlineVariant = 2131101009;

    public static int md_theme_dark_primary = 2131101010;

    public static int md_theme_dark_primaryContainer = 2131101011;

    public static int md_theme_dark_scrim = 2131101012;

    public static int md_theme_dark_secondary = 2131101013;

    public static int md_theme_dark_secondaryContainer = 2131101014;

    public static int md_theme_dark_shadow = 2131101015;

    public static int md_theme_dark_surface = 2131101016;

    public static int md_theme_dark_surfaceTint = 2131101017;

    public static int md_theme_dark_surfaceVariant = 2131101018;

    public static int md_theme_dark_tertiary = 2131101019;

    public static int md_theme_dark_tertiaryContainer = 2131101020;

    public static int md_theme_light_background = 2131101021;

    public static int md_theme_light_error = 2131101022;

    public static int md_theme_light_errorContainer = 2131101023;

    public static int md_theme_light_inverseOnSurface = 2131101024;

    public static int md_theme_light_inversePrimary = 2131101025;

    public static int md_theme_light_inverseSurface = 2131101026;

    public static int md_theme_light_onBackground = 2131101027;

    public static int md_theme_light_onError = 2131101028;

    public static int md_theme_light_onErrorContainer = 2131101029;

    public static int md_theme_light_onPrimary = 2131101030;

    public static int md_theme_light_onPrimaryContainer = 2131101031;

    public static int md_theme_light_onSecondary = 2131101032;

    public static int md_theme_light_onSecondaryContainer = 2131101033;

    public static int md_theme_light_onSurface = 2131101034;

    public static int md_theme_light_onSurfaceVariant = 2131101035;

    public static int md_theme_light_onTertiary = 2131101036;

    public static int md_theme_light_onTertiaryContainer = 2131101037;

    public static int md_theme_light_outline = 2131101038;

    public static int md_theme_light_outlineVariant = 2131101039;

    public static int md_theme_light_primary = 2131101040;

    public static int md_theme_light_primaryContainer = 2131101041;

    public static int md_theme_light_scrim = 2131101042;

    public static int md_theme_light_secondary = 2131101043;

    public static int md_theme_light_secondaryContainer = 2131101044;

    public static int md_theme_light_shadow = 2131101045;

    public static int md_theme_light_surface = 2131101046;

    public static int md_theme_light_surfaceTint = 2131101047;

    public static int md_theme_light_surfaceVariant = 2131101048;

    public static int md_theme_light_tertiary = 2131101049;

    public static int md_theme_light_tertiaryContainer = 2131101050;

    public static int seed = 2131101253;
  }

  public static final class dimen {
    private dimen() {}

    public static int cx_widget_cx_toolbar_action_button_drawable_padding = 2131165678;

    public static int cx_widget_cx_toolbar_action_button_margin_bottom = 2131165679;

    public static int cx_widget_cx_toolbar_action_button_margin_end = 2131165680;

    public static int cx_widget_cx_toolbar_action_button_margin_start = 2131165681;

    public static int cx_widget_cx_toolbar_action_button_margin_top = 2131165682;

    public static int cx_widget_cx_toolbar_action_button_text_size = 2131165683;

    public static int cx_widget_cx_toolbar_height = 2131165684;

    public static int cx_widget_cx_toolbar_padding_end = 2131165685;

    public static int cx_widget_cx_toolbar_padding_start = 2131165686;

    public static int cx_widget_cx_toolbar_title_drawable_padding = 2131165687;

    public static int cx_widget_cx_toolbar_title_padding_end = 2131165688;

    public static int cx_widget_cx_toolbar_title_padding_start = 2131165689;

    public static int cx_widget_cx_toolbar_title_text_size = 2131165690;
  }

  public static final class drawable {
    private drawable() {}

    public static int cx_widget_checkbox_button = 2131232257;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int cx_ic_content_checked_18dp_blue = 2131689552;

    public static int cx_ic_file_75dp = 2131689553;

    public static int cx_ic_file_audio_75dp = 2131689554;

    public static int cx_ic_file_epub_75dp = 2131689555;

    public static int cx_ic_file_excel_75dp = 2131689556;

    public static int cx_ic_file_folder_40dp = 2131689557;

    public static int cx_ic_file_image_75dp = 2131689558;

    public static int cx_ic_file_pdf_75dp = 2131689559;

    public static int cx_ic_file_pdz_75dp = 2131689560;

    public static int cx_ic_file_ppt_75dp = 2131689561;

    public static int cx_ic_file_que_75dp = 2131689562;

    public static int cx_ic_file_txt_75dp = 2131689563;

    public static int cx_ic_file_video_75dp = 2131689564;

    public static int cx_ic_file_word_75dp = 2131689565;

    public static int cx_ic_file_zip_75dp = 2131689566;

    public static int cx_ic_navigation_arrow_back_24dp = 2131689567;

    public static int cx_ic_navigation_arrow_back_24dp_white = 2131689568;

    public static int cx_ic_navigation_chevron_right_8dp = 2131689569;

    public static int cx_ic_navigation_close_24dp = 2131689570;

    public static int cx_ic_navigation_expand_more_12dp = 2131689571;

    public static int cx_ic_navigation_jiahao_24dp = 2131689572;

    public static int cx_ic_navigation_jiahao_24dp_white = 2131689573;

    public static int cx_ic_navigation_more_horiz_24dp = 2131689574;

    public static int cx_ic_navigation_more_horiz_24dp_white = 2131689575;

    public static int cx_ic_social_share_24dp_blue = 2131689576;

    public static int cx_widget_checkbox_button_checked_24dp = 2131689583;

    public static int cx_widget_checkbox_button_unable_24dp = 2131689584;

    public static int cx_widget_checkbox_button_unchecked_24dp = 2131689585;
  }

  public static final class string {
    private string() {}

    public static int cx_exception = 2131887672;

    public static int cx_exception_general_security_exception = 2131887673;

    public static int cx_exception_json_exception = 2131887674;

    public static int cx_exception_socket_exception = 2131887675;

    public static int cx_exception_socket_timeout_exception = 2131887676;

    public static int cx_exception_ssl_exception = 2131887677;

    public static int cx_exception_unknown_host_exception = 2131887678;

    public static int cx_exception_unknown_host_exception_network_unavailable = 2131887679;
  }

  public static final class style {
    private style() {}

    public static int Cx = 2131951938;

    public static int Cx_Animation = 2131951939;

    public static int Cx_Animation_Activity = 2131951940;

    public static int Cx_Animation_Activity_NoAnimation = 2131951941;

    public static int Cx_AppTheme = 2131951942;

    public static int Cx_AppTheme_Black = 2131951943;

    public static int Cx_AppTheme_Black_Fullscreen = 2131951944;

    public static int Cx_AppTheme_Black_Fullscreen_NoAnimation = 2131951945;

    public static int Cx_AppTheme_Black_NoAnimation = 2131951946;

    public static int Cx_AppTheme_Fullscreen = 2131951947;

    public static int Cx_AppTheme_Fullscreen_NoAnimation = 2131951948;

    public static int Cx_AppTheme_NoAnimation = 2131951949;

    public static int Cx_AppTheme_Transparent = 2131951950;

    public static int Cx_AppTheme_Transparent_Fullscreen = 2131951951;

    public static int Cx_AppTheme_Transparent_Fullscreen_NoAnimation = 2131951952;

    public static int Cx_AppTheme_Transparent_NoAnimation = 2131951953;

    public static int Cx_ShapeAppearance_Rectangle = 2131951955;

    public static int Cx_ShapeAppearance_Rounded50p = 2131951956;

    public static int Cx_Widget = 2131951957;

    public static int Cx_Widget_Button = 2131951958;

    public static int Cx_Widget_CheckBox = 2131951959;

    public static int Cx_Widget_CxToolbar = 2131951960;

    public static int Cx_Widget_CxToolbar_ActionButton = 2131951961;

    public static int Cx_Widget_CxToolbar_Title = 2131951962;

    public static int Cx_Widget_MaterialComponents_Button = 2131951963;
  }
}
