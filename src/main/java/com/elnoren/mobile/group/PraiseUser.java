/*
 * Lets one user who praised travel between Android components. writeToParcel flattens its seven
 * fields, and the protected constructor, called through CREATOR, reads them back. Both follow the
 * same order (int, long, int, string, int, string, string) and must keep it, since a parcel
 * carries no field names.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user who praised a topic, reply or note.
 */
public class PraiseUser implements Parcelable {

    private int fid;
    /**
     * A long, so it takes writeLong and readLong. An int call here would misread it and every
     * field after it.
     */
    private long insertTime;
    private int puid;
    private String schoolName;
    private int uid;
    private String uname;
    private String uphoto;

    public PraiseUser() {
    }

    protected PraiseUser(Parcel in) {
        fid = in.readInt();
        insertTime = in.readLong();
        puid = in.readInt();
        schoolName = in.readString();
        // uid is read after schoolName, not next to puid, because that is where writeToParcel puts
        // it.
        uid = in.readInt();
        uname = in.readString();
        uphoto = in.readString();
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUphoto() {
        return uphoto;
    }

    public void setUphoto(String uphoto) {
        this.uphoto = uphoto;
    }

    @Override
    public int describeContents() {
        // No file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fid);
        dest.writeLong(insertTime);
        dest.writeInt(puid);
        dest.writeString(schoolName);
        dest.writeInt(uid);
        dest.writeString(uname);
        dest.writeString(uphoto);
    }

    /**
     * Required by Parcelable under this name.
     */
    public static final Creator<PraiseUser> CREATOR = new Creator<PraiseUser>() {
        @Override
        public PraiseUser createFromParcel(Parcel in) {
            return new PraiseUser(in);
        }

        @Override
        public PraiseUser[] newArray(int size) {
            return new PraiseUser[size];
        }
    };
}
