/*
 * Records where a video list was opened from and the keys needed to load it, and carries them
 * through Parcel. Callers build it with one of three factories, because the no-argument
 * constructor is private. from is set only by these factories and by Parcel: 1 for the main page,
 * 2 for another user's profile and 0 for the invalid case.
 */
package com.elnoren.mobile.study.home.mainpage2.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 记录列表来源,
 *  1: 主页来源, 需要传入bbsId, 可能需要传入labelUuid
 *  2: 他人个人信息
 */
public class ZhiVideoListParams implements Parcelable {

    private int from;
    private String bbsId;
    private String labelUuid;
    private String otherPuid;

    private ZhiVideoListParams() {
    }

    public ZhiVideoListParams(Parcel in) {
        from = in.readInt();
        bbsId = in.readString();
        labelUuid = in.readString();
        otherPuid = in.readString();
    }

    public static ZhiVideoListParams create4Main(String bbsId, String labelUuid) {
        ZhiVideoListParams params = new ZhiVideoListParams();
        // otherPuid stays null; labelUuid is stored as given, including null.
        params.from = 1;
        params.bbsId = bbsId;
        params.labelUuid = labelUuid;
        return params;
    }

    public static ZhiVideoListParams create4PersonInfo(String otherPuid) {
        ZhiVideoListParams params = new ZhiVideoListParams();
        // bbsId and labelUuid stay null for this source.
        params.from = 2;
        params.otherPuid = otherPuid;
        return params;
    }

    /**
     * from stays 0, so both isFromMain and isFromPersonInfo return false, and every string field
     * is null.
     */
    public static ZhiVideoListParams createInvalid() {
        return new ZhiVideoListParams();
    }

    public static final Creator<ZhiVideoListParams> CREATOR = new Creator<ZhiVideoListParams>() {
        @Override
        public ZhiVideoListParams createFromParcel(Parcel in) {
            return new ZhiVideoListParams(in);
        }

        @Override
        public ZhiVideoListParams[] newArray(int size) {
            return new ZhiVideoListParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBbsId() {
        return bbsId;
    }

    public String getLabelUuid() {
        return labelUuid;
    }

    public String getOtherPuid() {
        return otherPuid;
    }

    public boolean isFromMain() {
        return this.from == 1;
    }

    public boolean isFromPersonInfo() {
        return this.from == 2;
    }

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public void setLabelUuid(String labelUuid) {
        this.labelUuid = labelUuid;
    }

    public void setOtherPuid(String otherPuid) {
        this.otherPuid = otherPuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // from is written first and read first by the Parcel constructor; the three strings follow
        // in matching order, and null strings survive the round trip.
        dest.writeInt(from);
        dest.writeString(bbsId);
        dest.writeString(labelUuid);
        dest.writeString(otherPuid);
    }
}
