/*
 * Extends CloudBaseResponse with an exist flag and a DalneTiaFile1 payload, and parcels both after
 * the base class's own fields.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MoocFileCrcResponse extends CloudBaseResponse implements Parcelable {

    private boolean exist;
    private DalneTiaFile1 data;

    public MoocFileCrcResponse() {
    }

    public DalneTiaFile1 getData() {
        return data;
    }

    public boolean isExist() {
        return exist;
    }

    public void setData(DalneTiaFile1 data) {
        this.data = data;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class's fields go first, and the Parcel constructor calls super(in) first for
        // the same reason: both sides consume one sequential stream.
        super.writeToParcel(dest, flags);
        // The boolean is stored as one byte, and on reading any non-zero byte counts as true.
        dest.writeByte(this.exist ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.data, flags);
    }

    public MoocFileCrcResponse(Parcel in) {
        super(in);
        this.exist = in.readByte() != 0;
        this.data = in.readParcelable(DalneTiaFile1.class.getClassLoader());
    }

    public static final Parcelable.Creator<MoocFileCrcResponse> CREATOR = new Parcelable.Creator<MoocFileCrcResponse>() {
        @Override
        public MoocFileCrcResponse createFromParcel(Parcel source) {
            return new MoocFileCrcResponse(source);
        }

        @Override
        public MoocFileCrcResponse[] newArray(int size) {
            return new MoocFileCrcResponse[size];
        }
    };
}
