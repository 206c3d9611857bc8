/*
 * Describes one user in a reward list as a Parcelable: fid, puid, uid, name, photo, school, sex,
 * plus the fee and dstime strings. An instance is either built empty and filled through setters,
 * or rebuilt from a Parcel. The fee and dstime fields are declared after their accessors but are
 * written and read last, after uid. writeToParcel and the Parcel constructor must stay aligned
 * field by field.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RewardListUserBean implements Parcelable {

    private String fid;
    private String name;
    private String photo;
    private String puid;
    private String schoolName;
    /**
     * Stored as a raw int. No range or meaning is checked here.
     */
    private int sex;
    private int uid;

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getDstime() {
        return dstime;
    }

    public void setDstime(String dstime) {
        this.dstime = dstime;
    }

    /**
     * Declared below its accessors. Java resolves fields regardless of position, so this placement
     * does not change behavior or parcel order.
     */
    private String fee;
    private String dstime;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven strings and two ints in the sequence fid, name, photo, puid, schoolName,
        // sex, uid, fee, dstime. Reading them in any other order or type would misalign every
        // later field.
        dest.writeString(this.fid);
        dest.writeString(this.name);
        dest.writeString(this.photo);
        dest.writeString(this.puid);
        dest.writeString(this.schoolName);
        dest.writeInt(this.sex);
        dest.writeInt(this.uid);
        dest.writeString(this.fee);
        dest.writeString(this.dstime);
    }

    public RewardListUserBean() {
    }

    /**
     * Mirrors writeToParcel exactly. A missing or reordered read here would leave later fields
     * holding the wrong data.
     */
    public RewardListUserBean(Parcel in) {
        this.fid = in.readString();
        this.name = in.readString();
        this.photo = in.readString();
        this.puid = in.readString();
        this.schoolName = in.readString();
        this.sex = in.readInt();
        this.uid = in.readInt();
        this.fee = in.readString();
        this.dstime = in.readString();
    }

    public static final Parcelable.Creator<RewardListUserBean> CREATOR = new Parcelable.Creator<RewardListUserBean>() {
        @Override
        public RewardListUserBean createFromParcel(Parcel source) {
            return new RewardListUserBean(source);
        }

        @Override
        public RewardListUserBean[] newArray(int size) {
            return new RewardListUserBean[size];
        }
    };
}
