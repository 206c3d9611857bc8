package cm.pass.sdk;

public final class R {

    public static final class anim {
        public static int umcsdk_anim_loading = 2130772135;

        private anim() {
        }
    }

    public static final class dimen {

        public static int umcsdk_btn_height = 2131166598;
        public static int umcsdk_capaids_margin = 2131166599;
        public static int umcsdk_dimen_eight = 2131166600;
        public static int umcsdk_dimen_fifteen = 2131166601;
        public static int umcsdk_dimen_ten = 2131166602;
        public static int umcsdk_dimen_twenty = 2131166603;
        public static int umcsdk_font_eighteen = 2131166604;
        public static int umcsdk_font_eleven = 2131166605;
        public static int umcsdk_font_fourteen = 2131166606;
        public static int umcsdk_font_seventeen = 2131166607;
        public static int umcsdk_font_sixteen = 2131166608;
        public static int umcsdk_font_ten = 2131166609;
        public static int umcsdk_font_thirteen = 2131166610;
        public static int umcsdk_font_twenteen = 2131166611;
        public static int umcsdk_loginbtn_left = 2131166612;
        public static int umcsdk_loginbtn_margin = 2131166613;
        public static int umcsdk_min_width = 2131166614;
        public static int umcsdk_mobilelogo_margin = 2131166615;
        public static int umcsdk_padding_account = 2131166616;
        public static int umcsdk_padding_container = 2131166617;
        public static int umcsdk_server_checkbox_size = 2131166618;
        public static int umcsdk_server_clause_margin = 2131166619;
        public static int umcsdk_smscode_login_margin = 2131166620;
        public static int umcsdk_smscode_margin = 2131166621;
        public static int umcsdk_title_height = 2131166622;
        public static int umcsdk_version_margin = 2131166623;

        private dimen() {
        }
    }

    public static final class drawable {

        public static int umcsdk_check_image = 2131236574;
        public static int umcsdk_dialog_loading = 2131236575;
        public static int umcsdk_exception_bg = 2131236576;
        public static int umcsdk_exception_icon = 2131236577;
        public static int umcsdk_get_smscode_btn_bg = 2131236578;
        public static int umcsdk_load_complete_w = 2131236579;
        public static int umcsdk_load_dot_white = 2131236580;
        public static int umcsdk_loading = 2131236581;
        public static int umcsdk_login_btn_bg = 2131236582;
        public static int umcsdk_login_btn_normal = 2131236583;
        public static int umcsdk_login_btn_press = 2131236584;
        public static int umcsdk_login_btn_unable = 2131236585;
        public static int umcsdk_mobile_logo = 2131236586;
        public static int umcsdk_return_bg = 2131236587;
        public static int umcsdk_shape_input = 2131236588;
        public static int umcsdk_sms_normal = 2131236589;
        public static int umcsdk_sms_press = 2131236590;
        public static int umcsdk_sms_unable = 2131236591;
        public static int umcsdk_toast_bg = 2131236592;
        public static int umcsdk_uncheck_image = 2131236593;

        private drawable() {
        }
    }

    public static final class string {


        public static int umcsdk_account_login = 2131892193;
        public static int umcsdk_account_name = 2131892194;
        public static int umcsdk_auto_login = 2131892195;
        public static int umcsdk_auto_login_ing = 2131892196;
        public static int umcsdk_capability = 2131892197;
        public static int umcsdk_capaids_text = 2131892198;
        public static int umcsdk_cmcc_wap = 2131892200;
        public static int umcsdk_cmcc_wifi = 2131892201;
        public static int umcsdk_get = 2131892202;
        public static int umcsdk_get_sms_code = 2131892203;
        public static int umcsdk_getphonenumber_timeout = 2131892204;
        public static int umcsdk_getsmscode_failure = 2131892205;
        public static int umcsdk_hint_passwd = 2131892206;
        public static int umcsdk_hint_username = 2131892207;
        public static int umcsdk_local_mobile = 2131892208;
        public static int umcsdk_login = 2131892209;
        public static int umcsdk_login_account_info_expire = 2131892210;
        public static int umcsdk_login_failure = 2131892211;
        public static int umcsdk_login_ing = 2131892212;
        public static int umcsdk_login_limit = 2131892213;
        public static int umcsdk_login_other_number = 2131892214;
        public static int umcsdk_login_owner_number = 2131892215;
        public static int umcsdk_login_success = 2131892216;
        public static int umcsdk_network_error = 2131892217;
        public static int umcsdk_oauth_version_name = 2131892218;
        public static int umcsdk_openapi_error = 2131892219;
        public static int umcsdk_other_wap = 2131892220;
        public static int umcsdk_other_wifi = 2131892221;
        public static int umcsdk_permission = 2131892222;
        public static int umcsdk_permission_no = 2131892223;
        public static int umcsdk_permission_ok = 2131892224;
        public static int umcsdk_permission_tips = 2131892225;
        public static int umcsdk_phonenumber_failure = 2131892226;
        public static int umcsdk_pref_about = 2131892227;
        public static int umcsdk_pref_item1 = 2131892228;
        public static int umcsdk_pref_item2 = 2131892229;
        public static int umcsdk_pref_value1 = 2131892230;
        public static int umcsdk_pref_value2 = 2131892231;
        public static int umcsdk_sms_login = 2131892232;
        public static int umcsdk_smscode_error = 2131892233;
        public static int umcsdk_smscode_wait_time = 2131892234;
        public static int umcsdk_smslogin_failure = 2131892235;
        public static int umcsdk_sure = 2131892236;
        public static int umcsdk_switch_account = 2131892237;
        public static int umcsdk_verify_identity = 2131892238;
        public static int umcsdk_version_name = 2131892239;

        private string() {
        }
    }
}
