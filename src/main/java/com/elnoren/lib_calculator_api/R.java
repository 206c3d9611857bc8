package com.elnoren.lib_calculator_api;

public final class R {

    public static final class string {
        public static int app_name = 2131886300;

        private string() {}
    }

}
