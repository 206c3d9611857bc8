/*
 * Pairs an integer attachment type with an AttDababase record and passes both through one Parcel,
 * nesting the record as its own Parcelable.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ResoureKuInfo implements Parcelable {
    private  int attachmentType;
    private AttDababase att_dababase ;

    public AttDababase getAtt_dababase() {
        return att_dababase;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAtt_dababase(AttDababase att_dababase) {
        this.att_dababase = att_dababase;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public ResoureKuInfo() {
    }

    public ResoureKuInfo(Parcel in) {
        attachmentType = in.readInt();
        // readParcelable needs AttDababase's class loader to find its CREATOR. A null record
        // written by writeParcelable comes back as null.
        att_dababase=in.readParcelable(AttDababase.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attachmentType);
        // The outer flags are passed on, so the nested record is written under the same conditions
        // as this object.
        dest.writeParcelable(att_dababase,flags);
    }

    public static final Creator<ResoureKuInfo> CREATOR = new Creator<ResoureKuInfo>() {
        @Override
        public ResoureKuInfo createFromParcel(Parcel in) {
            return new ResoureKuInfo(in);
        }

        @Override
        public ResoureKuInfo[] newArray(int size) {
            return new ResoureKuInfo[size];
        }
    };
}
