/*
 * Holds four display strings and moves them through Parcels: titleName, tipMsg, replyPlaceholder
 * and headTitle. writeToParcel, the Parcel constructor and readFromParcel all use that same order.
 * A change to any one of the three must be repeated in the other two.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class IaskInfo implements Parcelable {
    public static final Creator<IaskInfo> CREATOR = new Creator<IaskInfo>() {
        @Override
        public IaskInfo createFromParcel(Parcel source) {
            return new IaskInfo(source);
        }

        @Override
        public IaskInfo[] newArray(int size) {
            return new IaskInfo[size];
        }
    };

    private String titleName;
    private String tipMsg;
    private String replyPlaceholder;
    private String headTitle;

    public IaskInfo() {
    }

    /**
     * Strings written as null by writeString come back as null here, so any getter can return null
     * after a round trip.
     */
    public IaskInfo(Parcel in) {
        titleName = in.readString();
        tipMsg = in.readString();
        replyPlaceholder = in.readString();
        headTitle = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titleName);
        dest.writeString(tipMsg);
        dest.writeString(replyPlaceholder);
        dest.writeString(headTitle);
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public String getReplyPlaceholder() {
        return replyPlaceholder;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    public String getTitleName() {
        return titleName;
    }

    /**
     * Overwrites the four fields of this existing object instead of creating a new one; the
     * constructor does the same reads for CREATOR.
     */
    public void readFromParcel(Parcel source) {
        titleName = source.readString();
        tipMsg = source.readString();
        replyPlaceholder = source.readString();
        headTitle = source.readString();
    }

    public void setHeadTitle(String pHeadTitle) {
        headTitle = pHeadTitle;
    }

    public void setReplyPlaceholder(String pReplyPlaceholder) {
        replyPlaceholder = pReplyPlaceholder;
    }

    public void setTipMsg(String pTipMsg) {
        tipMsg = pTipMsg;
    }

    public void setTitleName(String pTitleName) {
        titleName = pTitleName;
    }
}
