/*
 * Holds details of an open class session, namely ids, a name, a file path and type, several
 * integer flags and a liveData string, and passes them through an Android Parcel. writeToParcel
 * writes fourteen fields and the Parcel constructor reads them back in the same order. The class
 * has no other logic, so that ordering is the only rule it keeps.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenClassInfo implements Parcelable {
    public static final Parcelable.Creator<OpenClassInfo> CREATOR = new Parcelable.Creator<OpenClassInfo>() {
        @Override
        public OpenClassInfo createFromParcel(Parcel source) {
            return new OpenClassInfo(source);
        }

        @Override
        public OpenClassInfo[] newArray(int size) {
            return new OpenClassInfo[size];
        }
    };
    private int id;
    private String uid;
    private String name;
    private String chartid;
    /**
     * Here isbegins is an int rather than a boolean, so it is written with writeInt and not packed
     * into a byte.
     */
    private int isbegins;
    private int bsid;
    private String clazzid;
    private int sfdp;
    private int sffxs;
    private String filepath;
    private String filetype;
    private int sxs;
    private int synLive;
    /**
     * liveData is a plain String, and whatever structure it carries is not parsed here.
     */
    private String liveData;

    /**
     * With the no-arg constructor every int starts at 0 and every String at null.
     */
    public OpenClassInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBsid() {
        return bsid;
    }

    public String getChartid() {
        return chartid;
    }

    public String getClazzid() {
        return clazzid;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFiletype() {
        return filetype;
    }

    public int getId() {
        return id;
    }

    public int getIsbegins() {
        return isbegins;
    }

    public String getLiveData() {
        return liveData;
    }

    public String getName() {
        return name;
    }

    public int getSfdp() {
        return sfdp;
    }

    public int getSffxs() {
        return sffxs;
    }

    public int getSxs() {
        return sxs;
    }

    public int getSynLive() {
        return synLive;
    }

    public String getUid() {
        return uid;
    }

    public void setBsid(int bsid) {
        this.bsid = bsid;
    }

    public void setChartid(String chartid) {
        this.chartid = chartid;
    }

    public void setClazzid(String clazzid) {
        this.clazzid = clazzid;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsbegins(int isbegins) {
        this.isbegins = isbegins;
    }

    public void setLiveData(String liveData) {
        this.liveData = liveData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSfdp(int sfdp) {
        this.sfdp = sfdp;
    }

    public void setSffxs(int sffxs) {
        this.sffxs = sffxs;
    }

    public void setSxs(int sxs) {
        this.sxs = sxs;
    }

    public void setSynLive(int synLive) {
        this.synLive = synLive;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and Strings alternate in this sequence. Swapping two int reads, such as bsid before
        // isbegins, quietly exchanges their values. Reading an int where a String was written
        // misaligns the rest of the Parcel.
        dest.writeInt(this.id);
        dest.writeString(this.uid);
        dest.writeString(this.name);
        dest.writeString(this.chartid);
        dest.writeInt(this.isbegins);
        dest.writeInt(this.bsid);
        dest.writeString(this.clazzid);
        dest.writeInt(this.sfdp);
        dest.writeInt(this.sffxs);
        dest.writeString(this.filepath);
        dest.writeString(this.filetype);
        dest.writeInt(this.sxs);
        dest.writeInt(this.synLive);
        dest.writeString(this.liveData);
    }

    public OpenClassInfo(Parcel in) {
        // Reads must follow writeToParcel's sequence one for one, and the last read, liveData,
        // pairs with the last write.
        this.id = in.readInt();
        this.uid = in.readString();
        this.name = in.readString();
        this.chartid = in.readString();
        this.isbegins = in.readInt();
        this.bsid = in.readInt();
        this.clazzid = in.readString();
        this.sfdp = in.readInt();
        this.sffxs = in.readInt();
        this.filepath = in.readString();
        this.filetype = in.readString();
        this.sxs = in.readInt();
        this.synLive = in.readInt();
        this.liveData = in.readString();
    }
}
