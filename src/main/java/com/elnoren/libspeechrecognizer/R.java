package com.elnoren.libspeechrecognizer;

public final class R {

    public static final class drawable {
        public static int customer_dialog_bg = 2131232222;
        public static int icon_audio_record = 2131233966;
        public static int icon_audio_record_disable = 2131233967;
        public static int voice_input_more_1 = 2131236738;
        public static int voice_input_more_2 = 2131236739;
        public static int voice_input_more_3 = 2131236740;

        private drawable() {
        }
    }

    public static final class Id {
        public static int btnRecordLeft = 2131296788;
        public static int btnRecordRight = 2131296789;
        public static int ll_panel = 2131299678;
        public static int rbvRecord = 2131300691;
        public static int tvTime = 2131303071;
        public static int tvVoiceText = 2131303159;

        private Id() {
        }
    }

    public static final class style {
        public static int record_recognizer_dialog = 2131953053;

        private style() {
        }
    }

    public static final class layout {
        public static int layout_record_panel = 2131494913;

        private layout() {
        }
    }

    public static final class color {
        public static int customer_dialog_bg_color = 2131100158;
        public static int normal_blue = 2131101133;
        public static int trans_black = 2131101351;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131886300;
        public static int button_pushtotalk = 2131886587;
        public static int can_speak_times = 2131886608;
        public static int cancel = 2131886609;
        public static int clear = 2131886872;
        public static int finish = 2131888203;
        public static int no_content = 2131889694;
        public static int please_speak = 2131890623;
        public static int send = 2131891223;
        public static int yes = 2131892559;

        private string() {
        }
    }
}
