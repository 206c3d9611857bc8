package com.elnoren.ocr;

public final class R {
    public final static class string {
        public static int app_name = 2131886300;

        private string() {
        }
    }

    public final static class color {
        public static int black = 2131099913;
        public static int purple_200 = 2131101192;
        public static int purple_500 = 2131101193;
        public static int purple_700 = 2131101194;
        public static int teal_200 = 2131101304;
        public static int teal_700 = 2131101305;
        public static int white = 2131101383;

        private color() {
        }
    }
}
