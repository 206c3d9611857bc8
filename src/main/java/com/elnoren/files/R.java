package com.elnoren.files;

public final class R {
	public static final class id {
		private id() {
		}

		public static int barrier = 2131296553;
		public static int by_category_view = 2131297069;
		public static int by_file_path_view = 2131297070;
		public static int cb_selector = 2131297217;
		public static int divider_view = 2131297668;
		public static int fragment = 2131298090;
		public static int fragment1 = 2131298091;
		public static int fragment_container = 2131298098;
		public static int fragment_host = 2131298106;
		public static int iv_by_category_checked = 2131298877;
		public static int iv_by_file_path_checked = 2131298878;
		public static int iv_icon = 2131298970;
		public static int iv_next = 2131299041;
		public static int loading_view = 2131299852;
		public static int rv_categories = 2131301571;
		public static int rv_files = 2131301590;
		public static int toolbar = 2131302318;
		public static int tv_by_category = 2131303244;
		public static int tv_by_file_path = 2131303245;
		public static int tv_category = 2131303258;
		public static int tv_count = 2131303329;
		public static int tv_left_action = 2131303569;
		public static int tv_name = 2131303635;
		public static int tv_path = 2131303717;
		public static int tv_right_action = 2131303827;
		public static int tv_switch_category = 2131303922;
		public static int tv_title = 2131303982;
		public static int vf_fragments = 2131304315;
	}

	public static final class anim {
		private anim() {
		}

		public static int cx_files_empty = 2130772019;
		public static int cx_files_fragment_close_enter = 2130772020;
		public static int cx_files_fragment_close_exit = 2130772021;
		public static int cx_files_fragment_open_enter = 2130772022;
		public static int cx_files_fragment_open_exit = 2130772023;
	}

	public static final class color {
		private color() {
		}

		public static int cx_files_widget_cx_toolbar_action_button_text = 2131100165;
		public static int cx_files_widget_cx_toolbar_action_button_text_disable = 2131100166;
		public static int cx_files_widget_cx_toolbar_action_button_text_normal = 2131100167;
		public static int cx_files_widget_cx_toolbar_title_text = 2131100168;
		public static int cx_files_widget_cx_toolbar_toolbar_divider = 2131100169;
	}

	public static final class dimen {
		private dimen() {
		}

		public static int cx_files_widget_cx_toolbar_action_button_drawable_padding = 2131165667;
		public static int cx_files_widget_cx_toolbar_action_button_margin_bottom = 2131165668;
		public static int cx_files_widget_cx_toolbar_action_button_margin_end = 2131165669;
		public static int cx_files_widget_cx_toolbar_action_button_margin_start = 2131165670;
		public static int cx_files_widget_cx_toolbar_action_button_margin_top = 2131165671;
		public static int cx_files_widget_cx_toolbar_action_button_text_size = 2131165672;
		public static int cx_files_widget_cx_toolbar_height = 2131165673;
		public static int cx_files_widget_cx_toolbar_padding_end = 2131165674;
		public static int cx_files_widget_cx_toolbar_padding_start = 2131165675;
		public static int cx_files_widget_cx_toolbar_title_drawable_padding = 2131165676;
		public static int cx_files_widget_cx_toolbar_title_text_size = 2131165677;
		public static int cx_widget_cx_toolbar_title_padding_end = 2131165688;
		public static int cx_widget_cx_toolbar_title_padding_start = 2131165689;
	}

	public static final class drawable {
		private drawable() {
		}

		public static int cx_files_dialog_fragment_background = 2131232233;
		public static int cx_files_widget_checkbox_button = 2131232234;
	}

	public static final class layout {
		private layout() {
		}

		public static int cx_files_activity_files = 2131493641;
		public static int cx_files_dialog_fragment_category = 2131493642;
		public static int cx_files_fragment_category = 2131493643;
		public static int cx_files_fragment_category_files = 2131493644;
		public static int cx_files_fragment_files_hub = 2131493645;
		public static int cx_files_fragment_path_file_hub = 2131493646;
		public static int cx_files_fragment_path_files = 2131493647;
		public static int cx_files_item_category = 2131493648;
		public static int cx_files_item_file = 2131493649;
	}

	public static final class mipmap {
		private mipmap() {
		}

		public static int cx_files_ic_category_apk_40dp = 2131689524;
		public static int cx_files_ic_category_audio_40dp = 2131689525;
		public static int cx_files_ic_category_document_40dp = 2131689526;
		public static int cx_files_ic_category_image_40dp = 2131689527;
		public static int cx_files_ic_category_video_40dp = 2131689528;
		public static int cx_files_ic_category_zip_40dp = 2131689529;
		public static int cx_files_ic_content_checked_18dp_blue = 2131689530;
		public static int cx_files_ic_file_75dp = 2131689531;
		public static int cx_files_ic_file_audio_75dp = 2131689532;
		public static int cx_files_ic_file_epub_75dp = 2131689533;
		public static int cx_files_ic_file_excel_75dp = 2131689534;
		public static int cx_files_ic_file_folder_40dp = 2131689535;
		public static int cx_files_ic_file_image_75dp = 2131689536;
		public static int cx_files_ic_file_pdf_75dp = 2131689537;
		public static int cx_files_ic_file_pdz_75dp = 2131689538;
		public static int cx_files_ic_file_ppt_75dp = 2131689539;
		public static int cx_files_ic_file_que_75dp = 2131689540;
		public static int cx_files_ic_file_txt_75dp = 2131689541;
		public static int cx_files_ic_file_video_75dp = 2131689542;
		public static int cx_files_ic_file_word_75dp = 2131689543;
		public static int cx_files_ic_file_zip_75dp = 2131689544;
		public static int cx_files_ic_navigation_arrow_back_24dp = 2131689545;
		public static int cx_files_ic_navigation_chevron_right_8dp = 2131689546;
		public static int cx_files_ic_navigation_close_24dp = 2131689547;
		public static int cx_files_ic_navigation_expand_more_12dp = 2131689548;
		public static int cx_files_widget_checkbox_button_checked_24dp = 2131689549;
		public static int cx_files_widget_checkbox_button_unable_24dp = 2131689550;
		public static int cx_files_widget_checkbox_button_unchecked_24dp = 2131689551;
	}

	public static final class string {
		private string() {
		}

		public static int cx_files_by_category = 2131887680;
		public static int cx_files_category_apk = 2131887681;
		public static int cx_files_category_audio = 2131887682;
		public static int cx_files_category_document = 2131887683;
		public static int cx_files_category_image = 2131887684;
		public static int cx_files_category_video = 2131887685;
		public static int cx_files_category_zip = 2131887686;
		public static int cx_files_display_by_category = 2131887687;
		public static int cx_files_display_by_file_path = 2131887688;
		public static int cx_files_file_size_below_lower_limit = 2131887689;
		public static int cx_files_file_size_exceeds_upper_limit = 2131887690;
		public static int cx_files_fragment_file_list_title = 2131887691;
		public static int cx_files_request_permission_rationale_read_external_storage = 2131887692;
		public static int cx_files_request_permission_setting_read_external_storage = 2131887693;
		public static int cx_files_select_exceeds_count_limit = 2131887694;
		public static int cx_files_settings = 2131887695;
	}

	public static final class style {
		private style() {
		}

		public static int CxFiles = 2131951965;
		public static int CxFiles_Widget = 2131951966;
		public static int CxFiles_Widget_CheckBox = 2131951967;
		public static int CxFiles_Widget_CxToolbar = 2131951968;
		public static int CxFiles_Widget_CxToolbar_ActionButton = 2131951969;
		public static int CxFiles_Widget_CxToolbar_Title = 2131951970;
		public static int Cx_Files_ShapeAppearance_Rounded4dp = 2131951954;
	}
}
