package com.elnoren.study.share.api;

/**
 * Wrapper for app resource id's.
 */
public final class R {

    public static final class string {
        // String resource id's
        public static int study_share_api_app_name            = 0x7f12162e;
        
        private string() { }
    }
}
