/*
 * Mutable Parcelable bag of options for opening a web page. It covers the content source (url,
 * webUrl, html, postData, postFields, extraUrl), request details (method, header string, referer,
 * hosts, noreferrer, cacheMode) and many int flags for toolbar, back, home and close buttons,
 * rotation, screen casting and volume keys. The int flags are meant to be compared with the STATE_
 * and LOAD_TYPE_ constants, whose values repeat across groups. writeToParcel and the Parcel
 * constructor mirror each other field by field, and that order is the whole serialization
 * contract. getUrl falls back to webUrl when url is empty.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public class WebViewerParams implements Parcelable {

    /**
     * Values repeat between constant groups; STATE_USE_CLIENT_TOOL and
     * STATE_SYSTEMT_BTN_BACK_FALSE are both 1, so a value only has meaning against the group of
     * the field it is compared with.
     */
    public final static int STATE_USE_CLIENT_TOOL_RED_PACKET = 3;

    public final static int STATE_USE_CLIENT_TOOL = 1;

    /**
     * The polarity is inverted here: FALSE is 1 and TRUE (below) is 0, so an unset
     * systemBtnCanBack of 0 equals STATE_SYSTEMT_BTN_BACK_TRUE.
     */
    public final static int STATE_SYSTEMT_BTN_BACK_FALSE = 1;

    public final static int STATE_UNSHOW_CLOSE_BTN_ON_FORWARD_PAGE = 0;
    /**
     * showCloseBtnOnForwardPage starts at 1, which equals this SHOW value.
     */
    public final static int STATE_SHOW_CLOSE_BTN_ON_FORWARD_PAGE = 1;


    /**
     * SHOW is 0 and UNSHOW is 1, so a field left at its default of 0 matches SHOW.
     */
    public final static int STATE_SHOW_BACK_BTN_ON_FRONT_PAGE = 0;
    public final static int STATE_UNSHOW_BACK_BTN_ON_FRONT_PAGE = 1;


    public final static int STATE_UNUSE_CLIENT_TOOL = 0;

    /**
     * This pair uses SHOW = 1, the opposite of the FRONT_PAGE pair just below, where SHOW is 0.
     */
    public final static int STATE_SHOW_WEB_HOME_BTN = 1;
    public final static int STATE_UNSHOW_WEB_HOME_BTN = 0;

    public final static int STATE_SHOW_WEB_HOME_BTN_ON_FRONT_PAGE = 0;
    public final static int STATE_UNSHOW_WEB_HOME_BTN_ON_FRONT_PAGE = 1;

    public final static int STATE_SYSTEMT_BTN_BACK_TRUE = 0;

    /**
     * loadType defaults to 0, which equals LOAD_TYPE_SELF.
     */
    public final static int LOAD_TYPE_SELF = 0;
    public final static int LOAD_TYPE_NEW_PAGE = 1;
    public final static int LOAD_TYPE_BROWSER = 2;
    public final static int LOAD_TYPE_VISIT_ADDRESS = 3;
    public final static int LOAD_TYPE_BOOKMARK_REMARKS = 4;

    /**
     * Text fields start as empty strings, not null, so getters return "" until set. A null passed
     * to a setter or read from a parcel stays null.
     */
    private String title = "";
    private String url = "";
    /**
     * Has no setter; it is only filled from a parcel and read through the getUrl fallback.
     */
    private String webUrl = "";
    private String imgUrl = "";
    private String content = "";
    private String postData = "";

    private String extraUrl = "";

    private int loadType;
    private int checkLogin;
    private int accountType;
    private boolean canPull;
    private int isOffline = 0;
    private String html = "";
    private int useClientTool;//是否使用客户端工具

    private int showWebHomeBtn;//是否在当前webview 显示首页

    /**
     * Written and read as a single byte, 1 for true and 0 for false.
     */
    private boolean scalability = false;

    private String action;

    private int favoritesType;


    private int showBackBtnOnFrontPage;


    private int showWebHomeBtnOnFrontPage;

    private int systemBtnCanBack;

    private int showCloseBtnOnForwardPage = 1;

    /**
     * Starts at -1 so that "not set" stays apart from the 0 and positive values; it is carried as
     * a plain int through the parcel.
     */
    private int toolbarType = -1;


    private String homeAction;

    private String homeBroadcastAction;

    private boolean canLandscape = false;

    private int curriculumJSInsertFlag;


    private int transparentWebView;

    private String extras;

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setCacheMode(int cacheMode) {
        this.cacheMode = cacheMode;
    }

    /**
     * Declared after its accessors; -1 is the default, and like every other field initializer it
     * is overwritten when rebuilt from a parcel.
     */
    private int cacheMode = -1;

    private String referer;

    private int autoRotateFlag;//自动旋转功能flag 1:开启旋转 0:禁用旋转


    private int screenCastEnable;//开启投屏功能 1：开启  0： 关闭


    private int volumeEnable;//开启音量键控制音量  1：开启  0：关闭


    /**
     * Declared as HashMap rather than Map because it is parcelled with writeSerializable.
     */
    private HashMap<String, String> postFields;

    //header集合
    private String reqHeader;
    private String requestMethod;

    public enum METHOD_TYPES {
        GET,
        POST;
    }

    public HashMap<String, String> getPostFields() {
        return postFields;
    }

    public void setPostFields(HashMap<String, String> postFields) {
        this.postFields = postFields;
    }

    public boolean isCanLandscape() {
        return canLandscape;
    }

    public void setCanLandscape(boolean canLandscape) {
        this.canLandscape = canLandscape;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getShowCloseBtnOnForwardPage() {
        return showCloseBtnOnForwardPage;
    }

    public void setShowCloseBtnOnForwardPage(int showCloseBtnOnForwardPage) {
        this.showCloseBtnOnForwardPage = showCloseBtnOnForwardPage;
    }

    public int getSystemBtnCanBack() {
        return systemBtnCanBack;
    }

    public void setSystemBtnCanBack(int systemBtnCanBack) {
        this.systemBtnCanBack = systemBtnCanBack;
    }


    public String getHomeAction() {
        return homeAction;
    }

    public void setHomeAction(String homeAction) {
        this.homeAction = homeAction;
    }

    public String getHomeBroadcastAction() {
        return homeBroadcastAction;
    }

    public void setHomeBroadcastAction(String homeBroadcastAction) {
        this.homeBroadcastAction = homeBroadcastAction;
    }

    public int getFavoritesType() {
        return favoritesType;
    }

    public void setFavoritesType(int favoritesType) {
        this.favoritesType = favoritesType;
    }

    public int getAutoRotateFlag() {
        return autoRotateFlag;
    }

    public void setAutoRotateFlag(int autoRotateFlag) {
        this.autoRotateFlag = autoRotateFlag;
    }

    public int getShowBackBtnOnFrontPage() {
        return showBackBtnOnFrontPage;
    }

    public void setShowBackBtnOnFrontPage(int showBackBtnOnFrontPage) {
        this.showBackBtnOnFrontPage = showBackBtnOnFrontPage;
    }

    public int getShowWebHomeBtnOnFrontPage() {
        return showWebHomeBtnOnFrontPage;
    }

    public void setShowWebHomeBtnOnFrontPage(int showWebHomeBtnOnFrontPage) {
        this.showWebHomeBtnOnFrontPage = showWebHomeBtnOnFrontPage;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public int getShowWebHomeBtn() {
        return showWebHomeBtn;
    }

    public void setShowWebHomeBtn(int showWebHomeBtn) {
        this.showWebHomeBtn = showWebHomeBtn;
    }

    public int getTransparentWebView() {
        return transparentWebView;
    }

    public void setTransparentWebView(int transparentWebView) {
        this.transparentWebView = transparentWebView;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getHtml() {
        return html;
    }

    public int getIsOffline() {
        return isOffline;
    }

    public void setIsOffline(int isOffline) {
        this.isOffline = isOffline;
    }

    public boolean isCanPull() {
        return canPull;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getCheckLogin() {
        return checkLogin;
    }

    public void setCheckLogin(int checkLogin) {
        this.checkLogin = checkLogin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        // TextUtils.isEmpty treats null and "" alike. The fallback writes webUrl into url, so
        // later calls and writeToParcel see the copied value: with url "" and webUrl "a", this
        // returns "a" and url becomes "a".
        if (TextUtils.isEmpty(url)) {
            url = webUrl;
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public String getPostData() {
        return postData;
    }

    /**
     * Still parcelled and returned by getPostData even though the setter is deprecated.
     */
    @Deprecated
    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public void setExtraUrl(String extraUrl) {
        this.extraUrl = extraUrl;
    }

    public int getCurriculumJSInsertFlag() {
        return curriculumJSInsertFlag;
    }

    public void setCurriculumJSInsertFlag(int curriculumJSInsertFlag) {
        this.curriculumJSInsertFlag = curriculumJSInsertFlag;
    }

    public int getScreenCastEnable() {
        return screenCastEnable;
    }

    /**
     * The setter name differs from the field, but it writes the same screenCastEnable that
     * getScreenCastEnable reads.
     */
    public void setScreenCastControl(int screenCastEnable) {
        this.screenCastEnable = screenCastEnable;
    }

    public int getVolumeEnable() {
        return volumeEnable;
    }

    public void setVolumeEnable(int volumeEnable) {
        this.volumeEnable = volumeEnable;
    }

    public String getReqHeader() {
        return reqHeader;
    }

    public void setReqHeader(String reqHeader) {
        this.reqHeader = reqHeader;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public HashMap<String, Integer> getHosts() {
        return hosts;
    }

    public void setHosts(HashMap<String, Integer> hosts) {
        this.hosts = hosts;
    }

    /**
     * Public as well as behind accessors; parcelled with writeSerializable like postFields.
     */
    public HashMap<String, Integer> hosts;

    public int getNoreferrer() {
        return noreferrer;
    }

    public void setNoreferrer(int noreferrer) {
        this.noreferrer = noreferrer;
    }

    /**
     * Declared after its accessors; it is the last value in the parcel order.
     */
    private int noreferrer;


    /**
     * Used by the Parcelable machinery to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<WebViewerParams> CREATOR = new Creator<WebViewerParams>() {
        public WebViewerParams createFromParcel(Parcel source) {
            return new WebViewerParams(source);
        }

        public WebViewerParams[] newArray(int size) {
            return new WebViewerParams[size];
        }

    };

    public WebViewerParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.webUrl);
        dest.writeString(this.imgUrl);
        dest.writeString(this.content);
        dest.writeString(this.postData);
        dest.writeString(this.extraUrl);

        dest.writeInt(this.loadType);
        dest.writeInt(this.checkLogin);
        dest.writeInt(this.accountType);
        // Decoded in the constructor with readByte() != 0.
        dest.writeByte(this.canPull ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isOffline);
        dest.writeString(this.html);

        dest.writeInt(this.useClientTool);
        dest.writeInt(this.showWebHomeBtn);
        dest.writeByte(scalability ? (byte) 1 : (byte) 0);
        dest.writeString(this.action);
        dest.writeInt(this.favoritesType);
        dest.writeInt(this.showBackBtnOnFrontPage);
        dest.writeInt(this.showWebHomeBtnOnFrontPage);
        dest.writeString(this.homeAction);
        dest.writeString(this.homeBroadcastAction);
        dest.writeInt(this.systemBtnCanBack);
        dest.writeInt(this.showCloseBtnOnForwardPage);
        dest.writeInt(this.toolbarType);
        dest.writeByte(this.canLandscape ? (byte) 1 : (byte) 0);

        dest.writeInt(curriculumJSInsertFlag);
        dest.writeInt(transparentWebView);
        dest.writeString(this.extras);
        dest.writeInt(cacheMode);
        dest.writeString(this.referer);
        dest.writeInt(this.autoRotateFlag);
        dest.writeInt(screenCastEnable);
        dest.writeInt(volumeEnable);
        // A null map is written as null and comes back as null from readSerializable.
        dest.writeSerializable(postFields);
        dest.writeString(reqHeader);
        dest.writeString(requestMethod);
        dest.writeSerializable(hosts);
        dest.writeInt(this.noreferrer);

    }

    public void setScalability(boolean scalability) {
        this.scalability = scalability;
    }

    public boolean isScalability() {
        return scalability;
    }

    /**
     * Must read in exactly writeToParcel's order. Field initializers such as cacheMode = -1 run
     * first and are then replaced by the parcelled values.
     */
    public WebViewerParams(Parcel in) {
        this.title = in.readString();
        this.url = in.readString();
        this.webUrl = in.readString();
        this.imgUrl = in.readString();
        this.content = in.readString();
        this.postData = in.readString();
        this.extraUrl = in.readString();

        this.loadType = in.readInt();
        this.checkLogin = in.readInt();
        this.accountType = in.readInt();
        this.canPull = in.readByte() != 0;
        this.isOffline = in.readInt();
        this.html = in.readString();
        this.useClientTool = in.readInt();
        this.showWebHomeBtn = in.readInt();
        this.scalability = in.readByte() != 0;
        this.action = in.readString();

        this.favoritesType = in.readInt();
        this.showBackBtnOnFrontPage = in.readInt();
        this.showWebHomeBtnOnFrontPage = in.readInt();
        this.homeAction = in.readString();
        this.homeBroadcastAction = in.readString();
        this.systemBtnCanBack = in.readInt();
        this.showCloseBtnOnForwardPage = in.readInt();
        this.toolbarType = in.readInt();
        this.canLandscape = in.readByte() != 0;

        this.curriculumJSInsertFlag = in.readInt();
        this.transparentWebView = in.readInt();
        this.extras = in.readString();
        this.cacheMode = in.readInt();
        this.referer = in.readString();
        this.autoRotateFlag = in.readInt();
        this.screenCastEnable = in.readInt();
        this.volumeEnable = in.readInt();
        // The cast is unchecked. It holds because the writer only ever puts the HashMap-typed
        // postFields at this position, and hosts likewise below.
        this.postFields = (HashMap<String, String>) in.readSerializable();
        this.reqHeader = in.readString();
        this.requestMethod = in.readString();
        this.hosts = (HashMap<String, Integer>) in.readSerializable();
        this.noreferrer = in.readInt();
    }

}
