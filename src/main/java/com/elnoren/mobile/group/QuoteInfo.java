/*
 * Describes quoted content, namely a link, a logo, a title, a summary with its own link, a body
 * text, a numeric type and a type note. It moves this content between components as a Parcelable.
 * Values arrive through setters. writeToParcel writes seven strings and one int, and the Parcel
 * constructor used by CREATOR reads them back in the same order. Any string may be null, because
 * Parcel's string methods carry null through unchanged.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class QuoteInfo implements Parcelable {

    private String transferLink;/* 转载链接 */
    private String transferLogo;/* 转载图片 */
    private String transferTitle;/* 转载标题 */
    private String transferDescriptionLink;/* 转载摘要链接 */
    private String transferDescription;/* 转载摘要 */
    private String transferContent;/* 转载内容 */
    private int transferType;/* 转载类型，0：文档外链，1：任务，2：活动，3：签到 */
    private String transferTypeTitle;/* 转载内容的备注*/

    /**
     * Creates an empty quote whose strings are null and whose transferType is 0 until set.
     */
    public QuoteInfo() {
    }

    public String getTransferContent() {
        return transferContent;
    }

    public String getTransferDescription() {
        return transferDescription;
    }

    public String getTransferDescriptionLink() {
        return transferDescriptionLink;
    }

    public String getTransferLink() {
        return transferLink;
    }

    public String getTransferLogo() {
        return transferLogo;
    }

    public String getTransferTitle() {
        return transferTitle;
    }

    public int getTransferType() {
        return transferType;
    }

    public String getTransferTypeTitle() {
        return transferTypeTitle;
    }

    public void setTransferContent(String transferContent) {
        this.transferContent = transferContent;
    }

    public void setTransferDescription(String transferDescription) {
        this.transferDescription = transferDescription;
    }

    public void setTransferDescriptionLink(String transferDescriptionLink) {
        this.transferDescriptionLink = transferDescriptionLink;
    }

    public void setTransferLink(String transferLink) {
        this.transferLink = transferLink;
    }

    public void setTransferLogo(String transferLogo) {
        this.transferLogo = transferLogo;
    }

    public void setTransferTitle(String transferTitle) {
        this.transferTitle = transferTitle;
    }

    public void setTransferType(int transferType) {
        this.transferType = transferType;
    }

    public void setTransferTypeTitle(String transferTypeTitle) {
        this.transferTypeTitle = transferTypeTitle;
    }

    /**
     * Returns 0 because nothing parcelled here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is link, logo, title, description link, description, content, the int type, then
        // the type title. The int sits seventh, so moving it or reading it as a string would
        // misread every later field.
        dest.writeString(this.transferLink);
        dest.writeString(this.transferLogo);
        dest.writeString(this.transferTitle);
        dest.writeString(this.transferDescriptionLink);
        dest.writeString(this.transferDescription);
        dest.writeString(this.transferContent);
        dest.writeInt(this.transferType);
        dest.writeString(this.transferTypeTitle);
    }

    /**
     * Mirrors writeToParcel field for field, and a null string written there comes back as null
     * here.
     */
    public QuoteInfo(Parcel in) {
        this.transferLink = in.readString();
        this.transferLogo = in.readString();
        this.transferTitle = in.readString();
        this.transferDescriptionLink = in.readString();
        this.transferDescription = in.readString();
        this.transferContent = in.readString();
        this.transferType = in.readInt();
        this.transferTypeTitle = in.readString();
    }

    /**
     * Entry point for unparcelling. createFromParcel delegates to the Parcel constructor, and
     * newArray returns an array of nulls.
     */
    public static final Creator<QuoteInfo> CREATOR = new Creator<QuoteInfo>() {
        @Override
        public QuoteInfo createFromParcel(Parcel in) {
            return new QuoteInfo(in);
        }

        @Override
        public QuoteInfo[] newArray(int size) {
            return new QuoteInfo[size];
        }
    };
}
