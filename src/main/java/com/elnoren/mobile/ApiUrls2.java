/*
 * Holds the app's server endpoints as String.format templates, plus a few builder methods that
 * fill them. The public static final templates at the top are fixed literals, while many later
 * fields are non-final and concatenate MAIN_HOST, MC_HOST, BOOK_HOST or NEWSPAPER_HOST once, when
 * the class initializes. Reassigning a host afterwards therefore changes only what the builder
 * methods produce, because they read MC_HOST at call time. Callers pick a template and pass
 * arguments through format in placeholder order; a %d slot needs an integer value, and a %s slot
 * takes any object's string form.
 */
package com.elnoren.mobile;

import com.gartetor.util.HttpUtil2;
import com.gartetor.util.AppConfig;

public class ApiUrls2 {

    /**
     * Only the unitid is filled in; clientType=android is fixed in the literal.
     */
    public static final String MENUS_URL = "https://mc.m.5read.com/apis/message/menus.jspx?unitid=%s&clientType=android";

    /**
     * Eight placeholders in this order: cataid as %d, then clientid, areaid, unitid, uid and time
     * as %s, then cpage and pageSize as %d; the second literal continues the same query.
     */
    public static final String MESSAGE_LIST_URL = "https://mc.m.5read.com/apis/message/messageList.jspx?cataid=%d&clientid=%s&areaid=%s&unitid=%s&uid=%s&time=%s"
            + "&cpage=%d&pageSize=%d&clientType=android";

    /**
     * Takes id as %d, then uid and receiver as %s; a non-integer id makes format throw
     * IllegalFormatConversionException.
     */
    public static final String MESSAGE_DETAIL_URL = "https://mc.m.5read.com/apis/message/messageDetail.jspx?id=%d&uid=%s&receiver=%s&clientType=android";

    public static final String EPUB_BOOK_DETAIL_URL = "https://mc.m.5read.com/apis/bookrack/epubBookDetail.jspx?dxid=%s";

    /**
     * Five %s slots in the order clientid, time, areaid, unitid, uid; time is textual here, unlike
     * the %d time in UNREAD_COUNT_FULL_URL.
     */
    public static final String UNREAD_COUNT_URL = "https://mc.m.5read.com/apis/message/unreadCount.jspx?clientid=%s&time=%s&areaid=%s&unitid=%s&uid=%s" +
            "&clientType=android";

    /**
     * msgids is a single %s slot, so several ids have to be joined into one string before format
     * is called.
     */
    public static final String READ_RECEIPTS_URL = "https://mc.m.5read.com/apis/message/readReceipts.jspx?clientid=%s&receiver=%s&msgids=%s&clientType=android";

    public static final String COMMON_URL = "https://mc.m.5read.com/apis/common/common.jspx";

    /**
     * Delegates to String.format with the default locale; fewer arguments than placeholders throws
     * MissingFormatArgumentException, while surplus arguments are ignored.
     */
    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    /**
     * Reads MC_HOST when called, not at class init. Example: buildLoginUrl(1, 2, "u", "p") yields
     * the query areaid=1&schoolid=2&userType=0&username=u&password=p, with the values inserted as
     * given and no URL encoding.
     */
    public static String buildLoginUrl(int areaId, int schoolId, String username, String password) {
        return format("https://%s/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s", MC_HOST,
                areaId, schoolId, username, password);
    }

    /**
     * Null and "guest" usernames both send an empty opacCode, so the query reads
     * opacCode=&token=...; any other name is sent as opacCode. AppConfig.PRODUCT_ID fills a %d
     * slot, so it has to be integer-typed or format throws.
     */
    public static String buildAddPushClientUrl(String areaId, String schoolId, String username, String token) {
        // 游客不带opacCode
        String opacCode = username == null || username.equals("guest") ? "" : username;
        return format("https://%s/apis/push/xinAddClient.jspx?productId=%d&areaId=%s&schoolId=%s&opacCode=%s&token=%s&clientType=3",
                MC_HOST, AppConfig.PRODUCT_ID, areaId, schoolId, opacCode, token);
    }

    /**
     * Builds the same query as buildAddPushClientUrl, with the same opacCode rule, against the
     * cancel endpoint.
     */
    public static String buildCancelPushClientUrl(String areaId, String schoolId, String username, String token) {
        // 游客不带opacCode
        String opacCode = username == null || username.equals("guest") ? "" : username;
        return format("https://%s/apis/push/xinCancelClient.jspx?productId=%d&areaId=%s&schoolId=%s&opacCode=%s&token=%s&clientType=3",
                MC_HOST, AppConfig.PRODUCT_ID, areaId, schoolId, opacCode, token);
    }

    /**
     * The name and value arrays pair up by position, so uid goes with "uid" and realName with
     * "name"; how they are joined is up to HttpUtil2.buildParams.
     */
    public static String buildUpdateUserNameUrl(String uid, String realName) {
        return "https://learn.elnoren.com/apis/user/updateUser?"
                + HttpUtil2.buildParams(new String[]{"uid", "name"}, new String[]{uid, realName});
    }

    /**
     * Read once into RSS_CHANNEL_URL during class init; assigning a new value later does not
     * change that URL.
     */
    public static String DESCRIP_LEN = "100";

    /**
     * These hosts are read when the concatenated fields below initialize; only the builder methods
     * see a later reassignment of MC_HOST.
     */
    public static String MAIN_HOST = "m.5read.com";
    public static String BOOK_HOST = "book.m.5read.com";
    public static String NEWSPAPER_HOST = "newspaper.m.5read.com";
    public static String MC_HOST = "mc.m.5read.com";

    public static String LOGIN_KEY_URL = "https://" + MC_HOST + "/apis/user/getLoginKey.jspx";

    /**
     * Same query as buildLoginUrl, but with the host captured at class init; LOGIN_ENC_URL differs
     * only by the trailing encPwd=1.
     */
    public static String LOGIN_URL = "https://" + MC_HOST + "/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s";

    public static String LOGIN_ENC_URL = "https://" + MC_HOST + "/apis/user/userLogin.jspx?areaid=%d&schoolid=%d&userType=0&username=%s&password=%s&encPwd=1";

    public static String UPDATE_USER_URL = "https://learn.elnoren.com/apis/user/updateUser?uid=%s&name=%s&nick=%s&phone=%s&email=%s&sex=%s";
    // 上传头像路径
    public static String UPLOAD_HEAD_URL = "https://learn.elnoren.com/apis/user/uploadhead";

    /**
     * The four userPerfect templates differ by regtype: 2 for phone details with or without a
     * leading code slot, 3 for email only, and 1 for the opac form, whose schoolid is its only %d
     * slot.
     */
    public static String PERFECT_URL = "https://" + MC_HOST + "/apis/user/userPerfect.jspx?userinfo.phone=%s&userinfo.email=%s&userinfo.displayname=%s&userinfo.department=%s&regtype=2";

    public static String PERFECT_CODE_URL = "https://" + MC_HOST + "/apis/user/userPerfect.jspx?code=%s&userinfo.phone=%s&userinfo.email=%s&userinfo.displayname=%s&userinfo.department=%s&regtype=2";

    public static String PERFECT_EMAIL_URL = "https://" + MC_HOST + "/apis/user/userPerfect.jspx?userinfo.email=%s&regtype=3";

    public static String PERFECT_OPAC_URL = "https://" + MC_HOST + "/apis/user/userPerfect.jspx?code=%s&schoolid=%d&userinfo.opacCode=%s&userinfo.opacPin=%s&userinfo.phone=%s&userinfo.email=%s&regtype=1";

    public static String SEND_CHECK_CODE_URL = "https://" + MC_HOST + "/apis/user/sendCheckCode.jspx?userinfo.phone=%s";

    public static String APK_INFO_URL = "https://mc.m.5read.com/apis/other/apkInfo.jspx?apkid=%s";

    /**
     * The poster list templates take page then pageSize as %d; SEARCH_POSTERS_URL adds the search
     * word last as sw.
     */
    public static String SUPER_POSTERS_URL = "https://" + MC_HOST + "/apis/activity/superPosters.jspx?page=%d&pageSize=%d";

    public static String ADD_GOOD_POSTER_URL = "https://" + MC_HOST + "/apis/activity/addGoodPoster.jspx?posterId=%d";

    public static String MY_POSTERS_URL = "https://" + MC_HOST + "/apis/activity/myPosters.jspx?page=%d&pageSize=%d";

    public static String NEW_POSTERS_URL = "https://" + MC_HOST + "/apis/activity/newPosters.jspx?page=%d&pageSize=%d";

    public static String SEARCH_POSTERS_URL = "https://" + MC_HOST + "/apis/activity/searchPosters.jspx?page=%d&pageSize=%d&sw=%s";

    public static String CAN_UPLOAD_URL = "https://" + MC_HOST + "/apis/activity/canUpload.jspx";

    /**
     * The fileLength parameter follows "?", so the server receives it in the query string.
     */
    public static String CAN_UPLOAD_LENGTH_URL = "https://" + MC_HOST + "/apis/activity/canUpload.jspx?fileLength=%s";

    public static String UPLOAD_POSTER_URL = "https://" + MC_HOST + "/apis/activity/uploadPoster.jspx";

    public static String REWARDS_URL = "https://" + MC_HOST + "/apis/activity/rewards.jspx";

    public static String DEL_MY_POSTER_URL = "https://" + MC_HOST + "/apis/activity/delMyPoster.jspx?&id=%d";

    public static String POSTER_DESCRIBE_URL = "https://" + MC_HOST + "/apis/activity/describe.jspx";

    public static String CUSTOM_UPLOAD_URL = "https://" + MC_HOST + "/apis/custom/upload.jspx";

    public static String CUSTOM_UPLOAD_HISTORY_URL = "https://" + MC_HOST + "/apis/custom/uploadHistory.jspx?restype=%d&cpage=%d";

    /**
     * Has no trailing slash, so every path appended to it below begins with its own slash.
     */
    public static String M_HOME_URL = "https://" + MAIN_HOST;

    public static String RSS_CATA_LIST_URL = M_HOME_URL + "/api/rss/resourceCataList.jspx";

    /**
     * The sized variant adds pagesHelper.pageSize as a third %d slot after cataid and cpage.
     */
    public static String RSS_CHANNEL_LIST_URL = M_HOME_URL + "/api/rss/rssCataChannelList.jspx?cataid=%s&cpage=%d";

    public static String RSS_CHANNEL_LIST_SIZE_URL = M_HOME_URL + "/api/rss/rssCataChannelList.jspx?cataid=%s&cpage=%d&pagesHelper.pageSize=%d";

    /**
     * pageSize is fixed at 20 and the DESCRIP_LEN value is appended last, so with its initial
     * value the query ends in descripLen=100; uuid and cpage are the only slots.
     */
    public static String RSS_CHANNEL_URL = "http://content.m.5read.com" + "/rss/channel.jspx" + "?uuid=%s&cpage=%d&pageSize=20&descripLen=" + DESCRIP_LEN;

    public static String RSS_ITEM_URL = "http://content.m.5read.com" + "/rss/item.jspx?id=%s";

    public static String SHUCANG_URL = "http://www.shucang.org/s/index.php";

    public static String RSS_CHANNEL_COVER_URL = "http://content.m.5read.com" + "/rss/channelNewCover.jspx?uuid=%s";

    public static String SHOW_USER_SCRIBES_URL = "https://" + MC_HOST + "/api/ird/showUserScribes.jspx";

    public static String ADD_SCRIBE_CATA_URL = "https://" + MC_HOST + "/api/ird/addScribe.jspx?type=%s&cataid=%s&uuid=%s";

    public static String CANCEL_SCRIBE_URL = "https://" + MC_HOST + "/api/ird/cancelScribe.jspx?type=%s&uuid=%s";

    public static String ADD_SCRIBE_DXID_URL = "https://" + MC_HOST + "/api/ird/addScribe.jspx?type=%s&dxid=%s";

    public static String CANCEL_SCRIBE_DXID_URL = "https://" + MC_HOST + "/api/ird/cancelScribe.jspx?type=%s&dxid=%s";

    public static String DEFAULT_EMPTY = "";

    public static String NP_DETAIL_LIST_URL = "https://" + MC_HOST + "/apis/newspaper/getNpDetailList.jspx?dxid=%s&page=%d&pageSize=20&revision=%s&trimon=n";

    /**
     * newid and id are its only slots; the remaining parameters are fixed and match NP_ENC_SUFFIX.
     */
    public static String NP_SEARCH_DETAIL_URL = "https://" + NEWSPAPER_HOST
            + "/views/specific/mobilejson/searchlastnpdetail.jsp" +
            "?newid=%s&id=%s&unitid=4518&enc=DBA25459A7FF55D6C174119AE7B89EC9&json=mjson";

    /**
     * Begins with & so it can be appended to a URL that already has a query string.
     */
    public static String NP_ENC_SUFFIX = "&unitid=4518&enc=DBA25459A7FF55D6C174119AE7B89EC9&json=mjson";

    public static String SHOW_ALL_NP_URL = M_HOME_URL + "/api/ird/showAllNP.jspx";

    /**
     * The paged and hot variants share the showAllNP path, fix the page size at 24 and take only
     * cpage; SHOW_HOT_NP_URL differs only by hot=true.
     */
    public static String SHOW_ALL_NP_PAGED_URL = M_HOME_URL + "/api/ird/showAllNP.jspx?cpage=%d&pagesHelper.pageSize=24";

    public static String SHOW_HOT_NP_URL = M_HOME_URL + "/api/ird/showAllNP.jspx?hot=true&cpage=%d&pagesHelper.pageSize=24";

    public static String NP_AREAS_URL = "https://" + MC_HOST + "/apis/newspaper/getAreas.jspx";

    public static String NPS_BY_AREA_URL = "https://" + MC_HOST + "/apis/newspaper/getNpsByAreaid.jspx?areaid=%s&page=%d&pageSize=24";

    public static String MNP_SEARCH_URL = "https://" + MC_HOST + "/apis/newspaper/mnpSearch.jspx?sw=%s&page=%d";

    public static String NPS_RECS_URL = "https://" + MC_HOST + "/apis/newspaper/getNpsRecs.jspx";

    public static String NPS_SCS_URL = "https://" + MC_HOST + "/apis/newspaper/getNpsScs.jspx?top=1";

    //读秀站点拓展字段
    public static String DUXIU_EXTEND_URL = "https://" + MAIN_HOST + "/apis/duxiu/extendfield.jspx?schoolid=%d";

    public static String VIDEO_CATA_URL = M_HOME_URL + "/api/ird/showVideoCata.jspx";
    /**
     * The list templates fix the page size at 20 and take cataid then cpage; the video list and
     * video detail templates also send type=android.
     */
    public static String VIDEO_LIST_URL = M_HOME_URL + "/api/ird/showVideoList.jspx?cataid=%s&cpage=%d&pagesHelper.pageSize=20&type=android";
    public static String VIDEO_URL = M_HOME_URL + "/api/ird/showVideo.jspx?videoDxid=%s&type=android";

    public static String AUDIO_CATA_URL = M_HOME_URL + "/api/ird/showAudioCata.jspx";
    public static String AUDIO_LIST_URL = M_HOME_URL + "/api/ird/showAudioList.jspx?cataid=%s&cpage=%d&pagesHelper.pageSize=20";
    /**
     * AUDIO_URL pages its result with cpage at 20 per page, while AUDIO_SIMPLE_URL requests the
     * same audioDxid with no paging parameters.
     */
    public static String AUDIO_URL = M_HOME_URL + "/api/ird/showAudio.jspx?audioDxid=%s&pageAble=true&cpage=%d&pagesHelper.pageSize=20";
    public static String AUDIO_SIMPLE_URL = M_HOME_URL + "/api/ird/showAudio.jspx?audioDxid=%s";
    public static String AUDIO_PRESET_LIST_URL = "https://" + MC_HOST + "/apis/audio/audioPresetList.jspx";

    /**
     * sw and gcdomain are the two slots; Field, Sort, channel, json and terminal are fixed.
     */
    public static String SEARCH_URL = "https://" + BOOK_HOST + "/search?Field=4&channel=search&sw=%s&json=mjson&Sort=3&gcdomain=%s&terminal=ipad";
    public static String OPAC_LINK_URL = "https://" + MC_HOST + "/api/opac/showOpacLink.jspx?newSign";

    public static String SUPERLIB_BOOK_URL = "https://book1.m.superlib.com/views/specific/iphone/";

    public static String SUPERLIB_HOME_URL = "https://m.superlib.com/";

    /**
     * Slots fill dxNumber, d and unitid in that order; showdown=1 is fixed.
     */
    public static String BOOK_SEARCH_URL = "https://" + BOOK_HOST
            + "/views/specific/mobilejson/searchbookforiphone.jsp" +
            "?json=mjson&dxNumber=%s&d=%s&unitid=%s&showdown=1";

    public static String PRODUCT_URL = "https://" + MC_HOST + "/other/process?productId=%d";

    public static String FEEDBACK_URL = "https://" + MC_HOST + "/api/feed/feedback.jspx?body=%s&email=%s&phone=%s&name=%s";

    public static String GET_FEEDS_URL = "https://feedback.elnoren.com/apis/feedback/getFeeds?uid=%s&ssid=%s&id=%s&productId=%d";

    public static String UP_FEEDBACK_URL = "https://feedback.elnoren.com/apis/feedback/upFeedback";

    /**
     * Same as GET_FEEDS_URL with dataType=2 and type=2 placed first; productId stays the final %d
     * slot.
     */
    public static String GET_FEEDS_TYPED_URL = "https://feedback.elnoren.com/apis/feedback/getFeeds?dataType=2&type=2&uid=%s&ssid=%s&id=%s&productId=%d";

    public static String MARK_FEED_URL = "https://feedback.elnoren.com/apis/feedback/mark?id=%s&productId=%d";

    public static String UPLOAD_HEAD_PIC_URL = "https://" + MC_HOST + "/apis/user/uploadHeadPic.jspx";

    public static String SEARCH_AUDIOS_URL = M_HOME_URL + "/api/ird/searchAudios.jspx?audioName=%s&cpage=%d";

    /**
     * These templates end with page and pageSize as %d; VIDEOS_URL and SEARCH_VIDEOS_URL put a %s
     * cataid or sw before them.
     */
    public static String VIDEO_RECOMS_URL = "https://" + MC_HOST + "/apis/video/videoRecoms.jspx?page=%d&pageSize=%d";
    public static String VIDEO_CATAS_URL = "https://" + MC_HOST + "/apis/video/videoCatas.jspx?page=%d&pageSize=%d";
    public static String VIDEOS_URL = "https://" + MC_HOST + "/apis/video/videos.jspx?cataid=%s&page=%d&pageSize=%d";
    public static String VIDEO_VO_URL = "https://" + MC_HOST + "/apis/video/videoVo.jspx?dxid=%s";
    public static String SEARCH_VIDEOS_URL = "https://" + MC_HOST + "/apis/video/searchVideos.jspx?sw=%s&page=%d&pageSize=%d";

    public static String MICRO_VIDEOS_DOWNLOAD_URL = "https://" + MC_HOST + "/apis/microVideo/microVideosByDownload.jspx?page=%d&pageSize=%d";
    public static String MICRO_VIDEOS_SCAN_URL = "https://" + MC_HOST + "/apis/microVideo/microVideosByScan.jspx?page=%d&pageSize=%d";
    /**
     * cataid is sent empty in the literal, so only page and pageSize are filled.
     */
    public static String MICRO_VIDEOS_URL = "https://" + MC_HOST + "/apis/microVideo/microVideos.jspx?cataid=&page=%d&pageSize=%d";

    /**
     * Both values land in one location parameter joined by a comma, e.g.
     * format(SCHOOLS_LOCATE_URL, "a", "b") ends in location=a,b.
     */
    public static String SCHOOLS_LOCATE_URL = "https://" + MC_HOST + "/apis/unit/schools4Locate.jspx?location=%s,%s";

    public static String MENUS_URL_PADDED = " https://" + MC_HOST + "/apis/message/menus.jspx";

    /**
     * Unlike MESSAGE_LIST_URL, areaid, unitid and time are %d here and cpage comes first, so
     * argument order and types differ between the two.
     */
    public static String MESSAGE_LIST_PAGED_URL = "https://" + MC_HOST + "/apis/message/messageList.jspx?cpage=%d&cataid=%d&clientid=%s&areaid=%d&unitid=%d&uid=%s&time=%d";

    /**
     * Sends clientid where MESSAGE_DETAIL_URL sends uid, and has no clientType parameter.
     */
    public static String MESSAGE_DETAIL_BY_CLIENT_URL = "https://" + MC_HOST + "/apis/message/messageDetail.jspx?id=%d&clientid=%s&receiver=%s";

    public static String READ_RECEIPTS_BY_CLIENT_URL = "https://" + MC_HOST + "/apis/message/readReceipts.jspx?clientid=%s&receiver=%s&msgids=%s";

    /**
     * Seven slots: clientid as %s, time, cataid and typeid as %d, then areaid, unitid and uid as
     * %s.
     */
    public static String UNREAD_COUNT_FULL_URL = "https://" + MC_HOST + "/apis/message/unreadCount.jspx?clientid=%s&time=%d&cataid=%d&typeid=%d&areaid=%s&unitid=%s&uid=%s";

    // 媒体封面文章信息接口
    public static String RSS_CHANNEL_ITEMS_URL = "https://" + MC_HOST + "/apis/rss/rssChannelItemList.jspx?uuid=%s&page=%d";

    // 资源站点文章列表接口: siteID, page, keyword
    public static String RSS_RESOURCE_ITEMS_URL = "https://" + MC_HOST + "/apis/rss/rssResourceItemList.jspx?siteID=%s&page=%d&keyword=%s";

    public static String RSS_ITEM_INFO_URL = "https://" + MC_HOST + "/apis/rss/rssChannelItemInfo.jspx?id=%s";

    /**
     * Adds siteID ahead of id, unlike RSS_ITEM_INFO_URL.
     */
    public static String RSS_ITEM_INFO_SITE_URL = "https://" + MC_HOST + "/apis/rss/rssChannelItemInfo.jspx?siteID=%s&id=%s";

    public static String NP_DETAIL_CONTENT_URL = "https://" + MC_HOST + "/apis/newspaper/getDetailContent.jspx?dxid=%s&id=%s&noContent=true";
    /**
     * An "&" separates the d value from "unitid" in the query.
     */
    public static String NP_DETAIL_JSON_URL = "https://" + NEWSPAPER_HOST
            + "/views/specific/mobilejson/searchnpdetailjson.jsp" +
            "?dxNumber=%s&d=%s" +
            "&unitid=%s&uid=%s";

}
