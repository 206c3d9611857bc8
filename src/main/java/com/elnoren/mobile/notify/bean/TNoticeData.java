/*
 * A Parcelable holder for a notice list response: a Notices object, a list of top notices, one
 * sent NoticeInfo with a sent count, and a Folders list. writeToParcel and the Parcel constructor
 * form a matched pair that copies the object across Android components, and CREATOR connects the
 * two.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

public class TNoticeData implements Parcelable {
    private Notices notices;
    private List<NoticeInfo> topNotices;
    private NoticeInfo mySendNotice;
    private List<Folders> folders;
    private int mySendNoticeCount;

    public List<Folders> getFolders() {
        return folders;
    }

    public NoticeInfo getMySendNotice() {
        return mySendNotice;
    }

    public int getMySendNoticeCount() {
        return mySendNoticeCount;
    }

    public Notices getNotices() {
        return notices;
    }

    public List<NoticeInfo> getTopNotices() {
        return topNotices;
    }

    public void setFolders(List<Folders> folders) {
        this.folders = folders;
    }

    public void setMySendNotice(NoticeInfo mySendNotice) {
        this.mySendNotice = mySendNotice;
    }

    public void setMySendNoticeCount(int mySendNoticeCount) {
        this.mySendNoticeCount = mySendNoticeCount;
    }

    public void setNotices(Notices notices) {
        this.notices = notices;
    }

    public void setTopNotices(List<NoticeInfo> topNotices) {
        this.topNotices = topNotices;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Single nested objects go through writeParcelable, which records their class so that
        // readParcelable can rebuild them with the given class loader. Lists use writeTypedList,
        // because their element CREATOR is known at read time.
        dest.writeParcelable(this.notices, flags);
        dest.writeTypedList(this.topNotices);
        dest.writeParcelable(this.mySendNotice, flags);
        dest.writeTypedList(this.folders);
        dest.writeInt(this.mySendNoticeCount);
    }

    public TNoticeData() {
    }

    /**
     * Reads in the same sequence that writeToParcel writes: notices, top notices, sent notice,
     * folders, count. Any reordering shifts every later read.
     */
    public TNoticeData(Parcel in) {
        this.notices = in.readParcelable(Notices.class.getClassLoader());
        this.topNotices = in.createTypedArrayList(NoticeInfo.CREATOR);
        this.mySendNotice = in.readParcelable(NoticeInfo.class.getClassLoader());
        this.folders = in.createTypedArrayList(Folders.CREATOR);
        this.mySendNoticeCount = in.readInt();
    }

    public static final Parcelable.Creator<TNoticeData> CREATOR = new Parcelable.Creator<TNoticeData>() {
        @Override
        public TNoticeData createFromParcel(Parcel source) {
            return new TNoticeData(source);
        }

        @Override
        public TNoticeData[] newArray(int size) {
            return new TNoticeData[size];
        }
    };
}
