/*
 * Holds the key names, numeric share type codes and URL templates used when building and reading
 * share data.
 */
package com.elnoren.mobile.main;

public class ShareConstants {
    /**
     * Numeric share type codes, plus the key names for the media type and the item id.
     */
    public static class ShareType {
        public static final int SHARE_TYPE_0 = 0;
        public static final int SHARE_TYPE_1 = 1;
        public static final int SHARE_TYPE_2 = 2;
        public static final int SHARE_TYPE_3 = 3;
        public static final int SHARE_TYPE_4 = 4;
        public static final int SHARE_TYPE_5 = 5;
        public static final int SHARE_TYPE_6 = 6;
        public static final int SHARE_TYPE_7 = 7;
        public static final int SHARE_TYPE_91 = 91;
        public static final String SHARE_MEDIA_TYPE_KEY = "shareMediaType";
        public static final String ID_KEY = "id";
    }

    /**
     * Key names for the title, message, thumbnail data, extra info and message type of a shared
     * message.
     */
    public static class WxShareKeys {
        public static final String TITLE_KEY = "showmsg_title";
        public static final String MESSAGE_KEY = "showmsg_message";
        public static final String THUMB_DATA_KEY = "showmsg_thumb_data";
        public static final String EXT_INFO_KEY = "extInfo";
        public static final String MSG_TYPE_KEY = "wx_msg_type";
    }

    /**
     * Each scheme prefix ends with '?', so a query string can be appended directly.
     */
    public static final String ELNOREN_SHARE_SCHEME = "hostappshare://info?";
    public static final String ZJCULTURE_SHARE_SCHEME = "partneroneshare://info?";
    public static final String JLCULTURE_SHARE_SCHEME = "partnertwoshare://info?";
    /**
     * Mutable and static: it starts as the first scheme, and any assignment changes the scheme for
     * all later readers in the process.
     */
    public static String currentShareScheme = ELNOREN_SHARE_SCHEME;
    /**
     * The prefix ends with '?' for an appended query, and the two FORMAT strings each take a
     * single id through String.format's %s.
     */
    public static final String URL_HANDLE_PREFIX = "https://mc.m.sharelinks.example/apis/other/getUrlHandle.jspx?";
    public static final String URL_HANDLE_FORMAT = "https://mc.m.sharelinks.example/" + "apis/other/getUrlHandle.jspx?id=%s";
    public static final String SHARE_URL_FORMAT = "https://mc.m.sharelinks.example/" + "url.ht?id=%s";

}
