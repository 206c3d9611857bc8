package com.elnoren.gallery;

public final class R {

    public static final class id {
        public static int bottom_layout =2131296632;
        public static int bottomBar = 2131296623;
        public static int topBar = 2131302335;
        public static int bt_ok = 2131296664;
        public static int tv_empty_tip = 2131303427;
        public static int bt_preview = 2131296665;
        public static int cb_original = 2131297207;
        public static int iv_album = 2131298843;
        public static int iv_camera = 2131298882;
        public static int iv_selected = 2131299120;
        public static int preview_gallery = 2131300492;
        public static int rv_folder = 2131301592;
        public static int rv_album = 2131301559;
        public static int rv_image = 2131301600;
        public static int tv_file_num = 2131303448;
        public static int vp_preview = 2131304633;
        public static int tv_duration = 2131303413;
        public static int tv_edit = 2131303414;
        public static int iv_preview = 2131299070;
        public static int tv_folder_name = 2131303460;
        public static int pb_loading = 2131300421;
        public static int container_video_desc = 2131297386;
        public static int cb_select = 2131297210;
        public static int iv_cover = 2131298919;
        public static int iv_item = 2131299001;
        public static int iv_left = 2131299010;
        public static int tv_select_num = 2131303857;
        public static int rl_content = 2131301236;
        public static int rl_select_container = 2131301412;
        public static int toolBar = 2131302316;

        private id() {
        }
    }

    public static final class style {
        public static int cx_gallery_anim_popwindow = 2131952962;
        public static int cx_gallery_ProgressBar = 2131952961;

        private style() {
        }
    }


    public static final class color {
        public static int cx_gallery_gray_e6e6e6 = 2131100170;

        private color() {
        }
    }

    public static final class drawable {
        public static int cx_gallery_selector_checkbox_album_preview = 2131232253;
        public static int cx_gallery_album_folder_selected = 2131232235;
        public static int cx_gallery_ic_album_preivew_unchecked = 2131232244;
        public static int cx_gallery_bg_album_video = 2131232237;
        public static int cx_gallery_bg_album_preview_top = 2131232236;
        public static int cx_gallery_selector_album_folder_item = 2131232251;
        public static int cx_gallery_selector_checkbox_original = 2131232254;
        public static int cx_gallery_ic_original_unchecked = 2131232250;
        public static int cx_gallery_ic_original_checked = 2131232249;
        public static int cx_gallery_ic_blue_arrow_up = 2131232248;
        public static int cx_gallery_ic_blue_arrow_down = 2131232247;
        public static int cx_gallery_bg_no_pictures = 2131232239;
        public static int cx_gallery_bg_bottombar = 2131232238;
        public static int cx_gallery_ic_album_video = 2131232246;
        public static int cx_gallery_ic_album_preview_checked = 2131232245;
        public static int cx_gallery_selector_checkbox_album_item = 2131232252;
        public static int cx_gallery_ic_album_item_unchecked = 2131232243;
        public static int cx_gallery_ic_album_item_checked = 2131232242;
        public static int cx_gallery_ic_album_default_image = 2131232241;
        public static int cx_gallery_ic_album_camera = 2131232240;

        private drawable() {
        }
    }

    public static final class layout {
        public static int cx_gallery_item_album = 2131493655;
        public static int cx_gallery_window_album_folder = 2131493663;
        public static int cx_gallery_item_album_preview_bottom_gallery = 2131493658;
        public static int cx_gallery_view_album_preview_top_bar = 2131493662;
        public static int cx_gallery_item_album_folder = 2131493657;
        public static int cx_gallery_item_album_camera = 2131493656;
        public static int cx_gallery_view_album_bottom_bar = 2131493659;
        public static int cx_gallery_activity_album = 2131493650;
        public static int cx_gallery_fragment_album_preview_video_default = 2131493654;
        public static int cx_gallery_activity_album_preview = 2131493651;
        public static int cx_gallery_view_album_preview_bottom_gallery = 2131493661;
        public static int cx_gallery_view_album_preview_bottom_bar = 2131493660;
        public static int cx_gallery_fragment_album_preview_image = 2131493652;

        private layout() {
        }
    }

    public static final class anim {
        public static int cx_gallery_anim_popup_enter = 2130772028;
        public static int cx_gallery_anim_popup_exist = 2130772029;

        private anim() {
        }
    }

    public static final class string {
        public static int cx_gallery_album_all_media = 2131887696;
        public static int cx_gallery_album_all_picture = 2131887697;
        public static int cx_gallery_album_all_video = 2131887698;
        public static int cx_gallery_file_not_exist = 2131887704;
        public static int cx_gallery_permission_storage_content = 2131887713;
        public static int cx_gallery_tip_add_picture = 2131887721;
        public static int cx_gallery_original_image = 2131887707;
        public static int cx_gallery_tag_album_all = 2131887717;
        public static int cx_gallery_original_image_with_size = 2131887708;
        public static int cx_gallery_complete = 2131887699;
        public static int cx_gallery_no_photos = 2131887706;
        public static int cx_gallery_permission_to_set = 2131887714;
        public static int cx_gallery_take_photo = 2131887720;
        public static int cx_gallery_permission_camera_failed = 2131887710;
        public static int cx_gallery_tag_album_video = 2131887719;
        public static int cx_gallery_confirm_with_num = 2131887702;
        public static int cx_gallery_complete_with_num = 2131887700;
        public static int cx_gallery_tag_album_image = 2131887718;
        public static int cx_gallery_edit = 2131887703;
        public static int cx_gallery_file_size_exceeds_limit = 2131887705;
        public static int cx_gallery_permission_write_storage_failed = 2131887715;
        public static int cx_gallery_permission_cancel = 2131887711;
        public static int cx_gallery_tip_choose_picture = 2131887723;
        public static int cx_gallery_permission_camera_content = 2131887709;
        public static int cx_gallery_permission_prompt = 2131887712;
        public static int cx_gallery_preview = 2131887716;
        public static int cx_gallery_confirm = 2131887701;
        public static int cx_gallery_tip_choose = 2131887722;

        private string() {
        }
    }

}
