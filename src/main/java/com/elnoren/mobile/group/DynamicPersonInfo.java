/*
 * Lets a recommended person be passed between Android components. writeToParcel writes uid, puid,
 * name and pic, and the protected constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recommended person in the dynamics list: their uid and puid, name and picture.
 */
public class DynamicPersonInfo implements Parcelable {
    private int uid;
    private int puid;
    private String name;
    private String pic;

    public DynamicPersonInfo() {
    }

    /**
     * The two int reads come first and in this order. If writeToParcel changed its order, uid and
     * puid would silently swap, since both are ints and nothing checks them.
     */
    protected DynamicPersonInfo(Parcel in) {
        uid = in.readInt();
        puid = in.readInt();
        name = in.readString();
        pic = in.readString();
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeInt(puid);
        dest.writeString(name);
        dest.writeString(pic);
    }

    /**
     * The platform looks this up by this exact name. createFromParcel delegates to the protected
     * constructor.
     */
    public static final Creator<DynamicPersonInfo> CREATOR = new Creator<DynamicPersonInfo>() {
        @Override
        public DynamicPersonInfo createFromParcel(Parcel in) {
            return new DynamicPersonInfo(in);
        }

        @Override
        public DynamicPersonInfo[] newArray(int size) {
            return new DynamicPersonInfo[size];
        }
    };
}
