package com.elnoren.lib_calculator;

public final class R {

    public static final class anim {
        public static int lib_cal_dialog_slide_in_bottom = 2130772065;
        public static int lib_cal_dialog_slide_out_bottom = 2130772066;
        public static int lib_cal_push_bottom_in = 2130772067;
        public static int lib_cal_push_bottom_out = 2130772068;

        private anim() {
        }
    }

    public static final class color {
        public static int lib_cal_black = 2131100450;
        public static int lib_cal_colorAccent = 2131100451;
        public static int lib_cal_colorPrimary = 2131100452;
        public static int lib_cal_colorPrimaryDark = 2131100453;
        public static int lib_cal_transparent = 2131100454;
        public static int lib_cal_white = 2131100455;
        public static int lib_cal_yellow = 2131100456;

        private color() {
        }
    }

    public static final class dimen {
        public static int lib_cal_key_height = 2131165975;
        public static int lib_cal_key_height_land = 2131165976;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int lib_cal_add_icon = 2131234857;
        public static int lib_cal_circle_bg = 2131234858;
        public static int lib_cal_circle_icon = 2131234859;
        public static int lib_cal_key_equal = 2131234860;
        public static int lib_cal_keyboard_delete = 2131234861;
        public static int lib_cal_keyboard_key = 2131234862;
        public static int lib_cal_keyboard_key_bg = 2131234863;
        public static int lib_cal_keyboard_key_bg_c = 2131234864;
        public static int lib_cal_sub_icon = 2131234865;
        public static int lib_cal_sure_background = 2131234866;

        private drawable() {
        }
    }

    public static final class id {
        public static int delIv = 2131297554;
        public static int editText = 2131297740;
        public static int imageIv = 2131298366;
        public static int inputLayout = 2131298450;
        public static int inputText = 2131298451;
        public static int keyBoardView = 2131299191;
        public static int keyGridView = 2131299192;
        public static int keyTv = 2131299193;
        public static int keyboard = 2131299196;
        public static int kv_keyboard = 2131299210;
        public static int labelTv = 2131299224;
        public static int openTv = 2131300309;
        public static int showKeyBoard = 2131301918;
        public static int spaceHolderView = 2131301973;
        public static int webView = 2131304649;

        private id() {
        }
    }

    public static final class layout {
        public static int lib_cal_activity_keyboard = 2131495001;
        public static int lib_cal_activity_main = 2131495002;
        public static int lib_cal_activity_open_calculator = 2131495003;
        public static int lib_cal_activity_webview = 2131495004;
        public static int lib_cal_sure_layout = 2131495005;
        public static int lib_cal_view_keyboard = 2131495006;
        public static int lib_cal_view_keyboard1 = 2131495007;
        public static int lib_cal_view_keyboard_grid = 2131495008;
        public static int lib_cal_view_keyboard_popup_window = 2131495009;

        private layout() {
        }
    }

    public static final class style {
        public static int lib_cal_AppTheme = 2131952996;
        public static int lib_cal_AppTheme_Dialog = 2131952997;
        public static int lib_cal_AppTheme_Translucent = 2131952998;
        public static int lib_cal_bottom_dialog_animation = 2131952999;
        public static int lib_cal_translucent_dialog_style = 2131953000;

        private style() {
        }
    }

    public static final class xml {
        public static int lib_cal_keyboard = 2132082690;

        private xml() {
        }
    }
}
