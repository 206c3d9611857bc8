/*
 * Holds one schedule label, with its name, creation time and owning account, and carries it across
 * Android components through Parcel. writeToParcel and the Parcel constructor must list the six
 * fields in the same order and with the same types. ScheduleLabelRVAdapter shows only the label
 * name from each instance.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleLabelInfo implements Parcelable {
    public int cid;
    public int sid;
    public String labelname;
    public long creattime;
    public String account;
    public int doType;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getLabelname() {
        return labelname;
    }

    public void setLabelname(String labelname) {
        this.labelname = labelname;
    }

    public long getCreattime() {
        return creattime;
    }

    public void setCreattime(long creattime) {
        this.creattime = creattime;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ScheduleLabelInfo() {
    }

    /**
     * Sets just the name. cid, sid, creattime and doType stay 0, and account stays null.
     */
    public ScheduleLabelInfo(String labelName) {
        this.labelname = labelName;
    }

    /**
     * Leaves sid and doType at 0.
     */
    public ScheduleLabelInfo(int cid, String labelName, long creattime, String account) {
        this.cid = cid;
        this.labelname = labelName;
        this.creattime = creattime;
        this.account = account;
    }

    /**
     * Must mirror writeToParcel's sequence exactly: int, int, String, long, String, int.
     */
    public ScheduleLabelInfo(Parcel in) {
        cid = in.readInt();
        sid = in.readInt();
        labelname = in.readString();
        creattime = in.readLong();
        account = in.readString();
        doType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cid);
        dest.writeInt(sid);
        dest.writeString(labelname);
        dest.writeLong(creattime);
        dest.writeString(account);
        dest.writeInt(doType);
    }

    /**
     * Required by the framework to rebuild labels from a Parcel, for example when a label list is
     * passed between components.
     */
    public static final Parcelable.Creator<ScheduleLabelInfo> CREATOR = new Parcelable.Creator<ScheduleLabelInfo>() {

        @Override
        public ScheduleLabelInfo createFromParcel(Parcel source) {
            return new ScheduleLabelInfo(source);
        }

        @Override
        public ScheduleLabelInfo[] newArray(int size) {
            return new ScheduleLabelInfo[size];
        }
    };
}
