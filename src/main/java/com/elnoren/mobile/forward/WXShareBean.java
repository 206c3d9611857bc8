/*
 * Carries one share item: a flag for the target kind, a title, extra text, a link, an image
 * address and an attachment type. Setters fill it, and Parcelable lets it pass between Android
 * components. writeToParcel and the Parcel constructor keep the same field order, so they must be
 * edited together.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 微信朋友圈或微信好友分享item bean。
 */
public class WXShareBean implements Parcelable {

    // 是否是微信朋友
    private boolean isFrients;

    // 微信分享上显示的标题
    private String titleText;

    // 微信分享额外显示的文字
    private String withText;

    // 微信分享点击打开的网址
    private String withTargetUrl;

    // 微信分享上显示的图片地址
    private String withMedia;

    // 此次分享的附件类型
    private int attachmentType;

    public int getAttachmentType() {
        return attachmentType;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getWithMedia() {
        return withMedia;
    }

    public String getWithTargetUrl() {
        return withTargetUrl;
    }

    public String getWithText() {
        return withText;
    }

    public boolean isFrients() {
        return isFrients;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public void setIsFrients(boolean isFrients) {
        this.isFrients = isFrients;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setWithMedia(String withMedia) {
        this.withMedia = withMedia;
    }

    public void setWithTargetUrl(String withTargetUrl) {
        this.withTargetUrl = withTargetUrl;
    }

    public void setWithText(String withText) {
        this.withText = withText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as one byte, 1 for true and 0 for false. The constructor treats any
        // non-zero byte as true.
        dest.writeByte((byte) (isFrients ? 1 : 0));
        dest.writeString(titleText);
        dest.writeString(withText);
        dest.writeString(withTargetUrl);
        dest.writeString(withMedia);
        dest.writeInt(attachmentType);
    }

    /**
     * Leaves the strings null, the flag false and attachmentType 0. All of these parcel without
     * error.
     */
    public WXShareBean() {

    }

    /**
     * Reads the byte flag, the four strings and the int in writeToParcel's order. The four strings
     * share one type, so a misordered read would silently put, for example, the link into the
     * title.
     */
    public WXShareBean(Parcel source) {
        isFrients = source.readByte() != 0;
        titleText = source.readString();
        withText = source.readString();
        withTargetUrl = source.readString();
        withMedia = source.readString();
        attachmentType = source.readInt();
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling; newArray supplies correctly
     * typed arrays.
     */
    public static final Parcelable.Creator<WXShareBean> CREATOR
            = new Creator<WXShareBean>() {
        public WXShareBean createFromParcel(Parcel source) {
            return new WXShareBean(source);
        }

        public WXShareBean[] newArray(int size) {
            return new WXShareBean[size];
        }
    };
}
