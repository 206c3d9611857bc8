package com.elnoren.study.account;

public final class R {

    public static final class layout {
        private layout() {}
        public static int study_account_activity_simple_auto_login = 2131495563;

        public static int study_account_activity_simple_login = 2131495564;
    }

    public static final class style {
        private style() {}
        public static int study_account_ActivitySimpleCertification = 2131953066;
    }

    public static final class string {
        private string() {}
        public static int study_account_action_sign_in = 2131891735;

        public static int study_account_action_sign_in_short = 2131891736;

        public static int study_account_login_error = 2131891737;

        public static int study_account_prompt_account = 2131891738;

        public static int study_account_prompt_password = 2131891739;

        public static int study_account_title_activity_login = 2131891740;
    }

    public static final class StudyAccountIds {
        private StudyAccountIds() {}
        public static int account_login_form = 2131296365;

        public static int btn_sign_in = 2131297022;

        public static int et_account = 2131297868;

        public static int et_password = 2131297896;

        public static int loading_view = 2131299852;

        public static int login_form = 2131299870;

        public static int pb_login = 2131300427;
    }
}
