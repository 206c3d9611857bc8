/*
 * Bundles two PunchRecord lists, the punch name list and a few flags into one Parcelable, so a
 * whole punch history result can be passed between Android components at once. Its record lists
 * reuse PunchRecord.CREATOR, so each element goes through PunchRecord's own writeToParcel and
 * Parcel constructor.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Punch history record bean
 */
public class PunchRecordListBean implements Parcelable {

    private List<PunchRecord> clockinList;
    /**
     * Punch present condition list
     */
    private List<PunchRecord> punchList;
    /**
     * Punch information list
     */
    private List<PunchNameBean> punchNameList;
    private boolean isManager;
    private String punchTimeStr;
    private int punchShowStatus;

    public PunchRecordListBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<PunchRecord> getClockinList() {
        return clockinList;
    }

    public List<PunchRecord> getPunchList() {
        return punchList;
    }

    public List<PunchNameBean> getPunchNameList() {
        return punchNameList;
    }

    public int getPunchShowStatus() {
        return punchShowStatus;
    }

    public String getPunchTimeStr() {
        return punchTimeStr;
    }

    public boolean isManager() {
        return isManager;
    }

    public void setClockinList(List<PunchRecord> clockinList) {
        this.clockinList = clockinList;
    }

    public void setManager(boolean manager) {
        isManager = manager;
    }

    public void setPunchList(List<PunchRecord> punchList) {
        this.punchList = punchList;
    }

    public void setPunchNameList(List<PunchNameBean> punchNameList) {
        this.punchNameList = punchNameList;
    }

    public void setPunchShowStatus(int punchShowStatus) {
        this.punchShowStatus = punchShowStatus;
    }

    public void setPunchTimeStr(String punchTimeStr) {
        this.punchTimeStr = punchTimeStr;
    }

    /**
     * Writes the three lists, then the flag, the string and the int. The Parcel constructor must
     * read them in this same order. Any change to PunchRecord's parcel layout changes what sits
     * inside the first two lists.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each list may be null; writeTypedList and createTypedArrayList keep a null list null and
        // an empty list empty.
        dest.writeTypedList(this.clockinList);
        dest.writeTypedList(this.punchList);
        dest.writeTypedList(this.punchNameList);
        // Stored as one byte, 1 for true and 0 for false; the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.isManager ? (byte) 1 : (byte) 0);
        dest.writeString(this.punchTimeStr);
        dest.writeInt(this.punchShowStatus);
    }

    public PunchRecordListBean(Parcel in) {
        this.clockinList = in.createTypedArrayList(PunchRecord.CREATOR);
        this.punchList = in.createTypedArrayList(PunchRecord.CREATOR);
        this.punchNameList = in.createTypedArrayList(PunchNameBean.CREATOR);
        this.isManager = in.readByte() != 0;
        this.punchTimeStr = in.readString();
        this.punchShowStatus = in.readInt();
    }

    public static final Creator<PunchRecordListBean> CREATOR = new Creator<PunchRecordListBean>() {
        @Override
        public PunchRecordListBean createFromParcel(Parcel source) {
            return new PunchRecordListBean(source);
        }

        @Override
        public PunchRecordListBean[] newArray(int size) {
            return new PunchRecordListBean[size];
        }
    };
}
