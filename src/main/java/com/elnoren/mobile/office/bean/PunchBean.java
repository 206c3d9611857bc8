/*
 * Pairs a PunchRecord with a user id, user name and a code as a Parcelable. The only constructor
 * reads from a Parcel, so a new instance is built through CREATOR or that constructor and then
 * adjusted with the setters.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PunchBean implements Parcelable {

    public static final Creator<PunchBean> CREATOR = new Creator<PunchBean>() {
        @Override
        public PunchBean createFromParcel(Parcel in) {
            return new PunchBean(in);
        }

        @Override
        public PunchBean[] newArray(int size) {
            return new PunchBean[size];
        }
    };
    private int code;

    private PunchRecord punch;

    private int uid;

    private String uname;

    /**
     * Reads punch, uid, code, uname, the same order writeToParcel uses. PunchRecord's own class
     * loader is passed so the nested Parcelable can be resolved.
     */
    public PunchBean(Parcel in) {
        punch = in.readParcelable(PunchRecord.class.getClassLoader());
        uid = in.readInt();
        code = in.readInt();
        uname = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return code;
    }

    public PunchRecord getPunch() {
        return punch;
    }

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPunch(PunchRecord punch) {
        this.punch = punch;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    /**
     * The nested record is written with writeParcelable, which also stores its class name, so a
     * null punch survives the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(punch, flags);
        dest.writeInt(uid);
        dest.writeInt(code);
        dest.writeString(uname);
    }
}
