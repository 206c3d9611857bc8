/*
 * Parcelable holder for a bbs id and a label uuid. writeToParcel writes bbsId and then labelUuid,
 * and the Parcel constructor reads them back in that same order. Changing either order would put
 * each value into the other field. The no-argument constructor and the setters build an instance
 * by hand.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Param4Main implements Parcelable {
    private String bbsId;
    private String labelUuid;

    public Param4Main() {

    }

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

    public void setBbsId(String bbsId) {
        this.bbsId = bbsId;
    }

    public void setLabelUuid(String labelUuid) {
        this.labelUuid = labelUuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either string may be null, because writeString and readString carry null through the
        // Parcel.
        dest.writeString(bbsId);
        dest.writeString(labelUuid);
    }

    public Param4Main(Parcel in) {
        bbsId = in.readString();
        labelUuid = in.readString();
    }

    public static final Creator<Param4Main> CREATOR = new Creator<Param4Main>() {
        @Override
        public Param4Main createFromParcel(Parcel in) {
            return new Param4Main(in);
        }

        @Override
        public Param4Main[] newArray(int size) {
            return new Param4Main[size];
        }
    };
}
