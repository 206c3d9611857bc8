/*
 * Data item for the reply-count header row; ZhiVideoReplyAdapter chooses the header row type by
 * this class. It holds one count string, which is parcelled as a single string.
 */
package com.elnoren.mobile.group.zhi.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 回复总数头部数据
 */
public class ReplyCountHeader implements Parcelable {
    private String replyCount;

    public ReplyCountHeader() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getReplyCount() {
        return replyCount;
    }

    /**
     * Reads the same single string as the Parcel constructor and must stay in step with
     * writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        replyCount = source.readString();
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(replyCount);
    }

    public ReplyCountHeader(Parcel in) {
        replyCount = in.readString();
    }

    /**
     * Rebuilds instances through the Parcel constructor, not through readFromParcel.
     */
    public static final Creator<ReplyCountHeader> CREATOR = new Creator<ReplyCountHeader>() {
        @Override
        public ReplyCountHeader createFromParcel(Parcel source) {
            return new ReplyCountHeader(source);
        }

        @Override
        public ReplyCountHeader[] newArray(int size) {
            return new ReplyCountHeader[size];
        }
    };

}
