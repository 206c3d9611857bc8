package com.elnoren.webkit;

public final class R {

    public static final class string {

        public static int webkit_app_name = 2131892466;

        private string() {}
    }
}
