/*
 * Holds one reservation record of eleven fields and moves it through a Parcel. The fields are a
 * mix of ints, strings and longs, written and read in a fixed order. The three long fields, etime,
 * stime and signtime, need writeLong and readLong. A mismatch in either type or order shifts every
 * value that follows. MyLearnInfo nests this type, and ReserveList holds lists of it.
 */
package com.elnoren.reserveseat.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *
 * 预约信息
 */

public class ReserveInfo implements Parcelable{

    /**
     * ReserveList passes this factory to createTypedArrayList. MyLearnInfo reaches it through
     * readParcelable and the class loader.
     */
    public static final Creator<ReserveInfo> CREATOR = new Creator<ReserveInfo>() {
        @Override
        public ReserveInfo createFromParcel(Parcel source) {
            return  new ReserveInfo(source);
        }

        @Override
        public ReserveInfo[] newArray(int size) {
            return new ReserveInfo[size];
        }
    };
    private int fid;
    private String lname;
    private String rname;
    private int endstate;
    private long etime;
    private String cname;
    private int snumber;
    private long stime;
    private int aid;
    private int sid;
    private long signtime;

    /**
     * The reads follow this order: fid (int), lname and rname (strings), endstate (int), then
     * etime (long). Reading etime with readInt would consume 4 of its 8 bytes. That would misalign
     * cname and every field after it.
     */
    public ReserveInfo(Parcel in){
        fid = in.readInt();
        lname = in.readString();
        rname = in.readString();
        endstate = in.readInt();
        etime = in.readLong();
        cname = in.readString();
        snumber = in.readInt();
        stime = in.readLong();
        aid = in.readInt();
        sid = in.readInt();
        signtime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must mirror the constructor exactly, including the use of writeLong for etime, stime and
     * signtime.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fid);
        dest.writeString(lname);
        dest.writeString(rname);
        dest.writeInt(endstate);
        dest.writeLong(etime);
        dest.writeString(cname);
        dest.writeInt(snumber);
        dest.writeLong(stime);
        dest.writeInt(aid);
        dest.writeInt(sid);
        dest.writeLong(signtime);
    }

    public int getAid() {
        return aid;
    }

    public String getCname() {
        return cname;
    }

    public int getEndstate() {
        return endstate;
    }

    public long getEtime() {
        return etime;
    }

    public int getFid() {
        return fid;
    }

    public String getLname() {
        return lname;
    }

    public String getRname() {
        return rname;
    }

    public int getSid() {
        return sid;
    }

    public long getSigntime() {
        return signtime;
    }

    public int getSnumber() {
        return snumber;
    }

    public long getStime() {
        return stime;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setEndstate(int endstate) {
        this.endstate = endstate;
    }

    public void setEtime(long etime) {
        this.etime = etime;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public void setRname(String rname) {
        this.rname = rname;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setSigntime(long signtime) {
        this.signtime = signtime;
    }

    public void setSnumber(int snumber) {
        this.snumber = snumber;
    }

    public void setStime(long stime) {
        this.stime = stime;
    }
}
