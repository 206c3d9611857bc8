/*
 * Collects query parameters and passes them between components as a Parcelable. These are date
 * strings, department, organisation and user IDs, paging values and a set of integer flags. Most
 * setters store their value unchanged, but setServiceId also derives mode, so the order of
 * setServiceId and setMode calls decides the final mode. Some fields start with defaults that the
 * no-arg constructor keeps and the Parcel constructor replaces with whatever was written.
 * writeToParcel and the Parcel constructor handle sixteen values in one fixed order.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 签到请求
 */
public class ASQueryParams implements Parcelable {
    private String date;
    private String dateTime;
    private int deptId;
    private int orgId;
    private int uid;
    /**
     * The defaults here (sign "officeApp", and below pageSize 300 and dailyEntry true) hold only
     * for the no-arg constructor. A parcel read overwrites all three with the written values.
     */
    private String sign = "officeApp";
    private String enc;
    private String month;
    private int pageSize = 300;
    private boolean dailyEntry = true;

    /**
     * 0 ==> 0为个人签到信息
     */
    private int duty;
    /**
     * 0==>1 分享0不分享
     */
    private int share;
    /**
     * 1==>1升序0降序
     */
    private int seq;
    /**
     * 特殊的，如果 为1（手动）则不用传serviceId
     */
    private int serviceId;
    /**
     * 1==>1考勤0是签到
     */
    private int mode;

    private int cPage;

    public ASQueryParams() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public String getDate() {
        return date;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getDeptId() {
        return deptId;
    }

    public int getDuty() {
        return duty;
    }

    public String getEnc() {
        return enc;
    }

    public int getMode() {
        return mode;
    }

    public String getMonth() {
        return month;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getSeq() {
        return seq;
    }

    public int getServiceId() {
        return serviceId;
    }

    public int getShare() {
        return share;
    }

    public String getSign() {
        return sign;
    }

    public int getUid() {
        return uid;
    }

    public int getcPage() {
        return cPage;
    }


    public boolean isDailyEntry() {
        return dailyEntry;
    }

    public void setDailyEntry(boolean dailyEntry) {
        this.dailyEntry = dailyEntry;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public void setEnc(String enc) {
        this.enc = enc;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Derives mode from the service ID: serviceId -1 gives mode 1, and any other value, such as 0
     * or 7, gives mode 0. A later setMode call overrides this, while calling setServiceId after
     * setMode discards the earlier setMode value.
     */
    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
        setMode(serviceId == -1 ? 1 : 0);
    }

    public void setShare(int share) {
        this.share = share;
    }


    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setcPage(int cPage) {
        this.cPage = cPage;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sixteen values go out in declaration order, with dailyEntry as a single byte (1 or 0).
        // The Parcel constructor must read them in the same sequence.
        dest.writeString(this.date);
        dest.writeString(this.dateTime);
        dest.writeInt(this.deptId);
        dest.writeInt(this.orgId);
        dest.writeInt(this.uid);
        dest.writeString(this.sign);
        dest.writeString(this.enc);
        dest.writeString(this.month);
        dest.writeInt(this.pageSize);
        dest.writeByte(this.dailyEntry ? (byte) 1 : (byte) 0);
        dest.writeInt(this.duty);
        dest.writeInt(this.share);
        dest.writeInt(this.seq);
        dest.writeInt(this.serviceId);
        dest.writeInt(this.mode);
        dest.writeInt(this.cPage);
    }

    public static final Creator<ASQueryParams> CREATOR = new Creator<ASQueryParams>() {
        @Override
        public ASQueryParams createFromParcel(Parcel source) {
            return new ASQueryParams(source);
        }

        @Override
        public ASQueryParams[] newArray(int size) {
            return new ASQueryParams[size];
        }
    };

    public ASQueryParams(Parcel source) {
        this.date = source.readString();
        this.dateTime = source.readString();
        this.deptId = source.readInt();
        this.orgId = source.readInt();
        this.uid = source.readInt();
        this.sign = source.readString();
        this.enc = source.readString();
        this.month = source.readString();
        this.pageSize = source.readInt();
        this.dailyEntry = source.readByte() != 0;
        this.duty = source.readInt();
        this.share = source.readInt();
        this.seq = source.readInt();
        this.serviceId = source.readInt();
        // mode is read directly rather than rebuilt through setServiceId. A mode set by setMode
        // after setServiceId therefore survives the round trip.
        this.mode = source.readInt();
        this.cPage = source.readInt();
    }
}
