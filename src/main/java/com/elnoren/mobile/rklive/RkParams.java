/*
 * Carries a live's ids, play type and share data through a Parcel. CREATOR rebuilds it with the
 * Parcel constructor, which must read the fields in exactly the order writeToParcel writes them.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the classic-course page hands over to open an RK live (play type 0) or its replay (1):
 * the course, chapter, live and room it belongs to, and how it is shared.
 */
public class RkParams implements Parcelable {
    private String courseId;
    private String chapterId;
    private String liveId;
    private String roomId;
    /**
     * An int, so a value that was never set reads back as 0.
     */
    private int playType;
    private RkShareParams shareParams;

    public static final Creator<RkParams> CREATOR = new Creator<RkParams>() {
        @Override
        public RkParams createFromParcel(Parcel source) {
            return new RkParams(source);
        }

        @Override
        public RkParams[] newArray(int size) {
            return new RkParams[size];
        }
    };

    public RkParams() {
    }

    /**
     * Reads courseId, chapterId, liveId, roomId, playType and then the share data. A new field
     * must go in at the same place here and in writeToParcel, or every later value is read from
     * the wrong slot.
     */
    protected RkParams(Parcel in) {
        this.courseId = in.readString();
        this.chapterId = in.readString();
        this.liveId = in.readString();
        this.roomId = in.readString();
        this.playType = in.readInt();
        // The class loader of RkShareParams lets the nested object be rebuilt, and a null
        // shareParams written by writeParcelable reads back as null.
        this.shareParams = in.readParcelable(RkShareParams.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.courseId);
        dest.writeString(this.chapterId);
        dest.writeString(this.liveId);
        dest.writeString(this.roomId);
        dest.writeInt(this.playType);
        dest.writeParcelable(this.shareParams, flags);
    }

    public String getCourseId() {
        return this.courseId;
    }

    public String getChapterId() {
        return this.chapterId;
    }

    public String getLiveId() {
        return this.liveId;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public int getPlayType() {
        return this.playType;
    }

    public RkShareParams getShareParams() {
        return this.shareParams;
    }
}
