/*
 * Holds one punch (clock-in) record as a flat set of fields, with getters and setters and Android
 * Parcelable support so a record can be passed between components. Only two getters do more than
 * return a field: getPunchLimitTimeBean creates its nested object on first use, and
 * getPunchTimeArray splits the comma-separated punchTimeStr. writeToParcel and the Parcel
 * constructor form one pair that must keep the same field order. PunchRecordListBean rebuilds
 * lists of these records through CREATOR.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

/**
 * 打卡结果数据
 */

public class PunchRecord implements Parcelable {

    private String uname;
    private String remark;
    private String clockinAddress;
    private long clockinDate;
    private String clockinLngLat;
    private int id;
    private long inserttime;
    private long updatetime;
    private String deptId;
    private String wifiMac;
    private String wifiName;
    private String uid;
    private String datetime;
    private int rate;
    private int duty;
    private String device;
    private String msign;
    private int automatic;
    private String objectId;
    private String enc;
    /**
     * Defaults to "officeApp" only for records built with the no-argument constructor; a record
     * rebuilt from a Parcel takes whatever string was written, which may be null.
     */
    private String sign = "officeApp";
    private int code;
    private String settingTime;
    /**
     * Starts at -1, not 0, so a record whose status was never set reads -1; the Parcel round trip
     * carries the value unchanged.
     */
    private int status = -1;
    private int punchBeforeTime;
    private int seq;
    private int valid;
    private String picture;
    private int punchResult;
    private int abnormalPunchTime;
    private String punchSchedule;
    private int punchGroupId;
    private String startTime;
    private String endTime;
    private String secondEndTime;
    private String secondStartTime;
    private String thirdEndTime;
    private String thirdStartTime;
    private String breakEndTime;
    private String breakStartTime;
    private int hasNoonBreak;
    /**
     * Starts as an empty string so getPunchTimeArray can split a freshly built record;
     * setPunchTimeStr and the Parcel constructor replace it with whatever value the caller or
     * sender supplied.
     */
    private String punchTimeStr = "";
    private String facePicture;
    private String punchName;
    /**
     * Written with writeTypedList and read back with PunchNameBean.CREATOR, so a null list stays
     * null after the round trip and an empty list stays empty.
     */
    private List<PunchNameBean> punchNameList;
    /**
     * Stays null until getPunchLimitTimeBean or setPunchLimitTimeBean touches it; see the getter
     * for how null is handled.
     */
    private PunchLimitTimeBean punchLimitTimeBean;

    /**
     * Lets code build an empty record and fill it through setters, as opposed to the Parcel
     * constructor. Every field keeps its Java default except sign, status and punchTimeStr.
     */
    public PunchRecord() {
    }

    public int getAbnormalPunchTime() {
        return abnormalPunchTime;
    }

    public int getAutomatic() {
        return automatic;
    }

    public String getBreakEndTime() {
        return breakEndTime;
    }

    public String getBreakStartTime() {
        return breakStartTime;
    }

    public String getClockinAddress() {
        return clockinAddress;
    }

    public long getClockinDate() {
        return clockinDate;
    }

    public String getClockinLngLat() {
        return clockinLngLat;
    }

    public int getCode() {
        return code;
    }

    public String getDatetime() {
        return datetime;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDevice() {
        return device;
    }

    public int getDuty() {
        return duty;
    }

    public String getEnc() {
        return enc;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFacePicture() {
        return facePicture;
    }

    public int getHasNoonBreak() {
        return hasNoonBreak;
    }

    public int getId() {
        return id;
    }

    public long getInserttime() {
        return inserttime;
    }

    public String getMsign() {
        return msign;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getPicture() {
        return picture;
    }

    public int getPunchBeforeTime() {
        return punchBeforeTime;
    }

    public int getPunchGroupId() {
        return punchGroupId;
    }

    /**
     * Lazily creates an empty PunchLimitTimeBean on first call and keeps it, so callers never get
     * null and later calls return the same object. writeToParcel writes the field, not this
     * getter, so a record whose bean was never requested is parceled with null here. The receiving
     * copy then creates its own fresh bean on its first call. Passing null to
     * setPunchLimitTimeBean resets it the same way.
     */
    public PunchLimitTimeBean getPunchLimitTimeBean() {
        if (Objects.isNull(punchLimitTimeBean))
            punchLimitTimeBean = new PunchLimitTimeBean();
        return punchLimitTimeBean;
    }

    public String getPunchName() {
        return punchName;
    }

    public List<PunchNameBean> getPunchNameList() {
        return punchNameList;
    }

    public int getPunchResult() {
        return punchResult;
    }

    public String getPunchSchedule() {
        return punchSchedule;
    }

    /**
     * Splits on each comma and builds a new array on every call, so changing the array does not
     * change punchTimeStr. For "a,b" the result is ["a", "b"]. Trailing empty parts are dropped,
     * so "a,b," also gives ["a", "b"].
     */
    public String[] getPunchTimeArray() {
        return punchTimeStr.split(",");
    }

    public String getPunchTimeStr() {
        return punchTimeStr;
    }

    public int getRate() {
        return rate;
    }

    public String getRemark() {
        return remark;
    }

    public String getSecondEndTime() {
        return secondEndTime;
    }

    public String getSecondStartTime() {
        return secondStartTime;
    }

    public int getSeq() {
        return seq;
    }

    public String getSettingTime() {
        return settingTime;
    }

    public String getSign() {
        return sign;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getThirdEndTime() {
        return thirdEndTime;
    }

    public String getThirdStartTime() {
        return thirdStartTime;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public int getValid() {
        return valid;
    }

    public String getWifiMac() {
        return wifiMac;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setAbnormalPunchTime(int abnormalPunchTime) {
        this.abnormalPunchTime = abnormalPunchTime;
    }

    public void setAutomatic(int automatic) {
        this.automatic = automatic;
    }

    public void setBreakEndTime(String breakEndTime) {
        this.breakEndTime = breakEndTime;
    }

    public void setBreakStartTime(String breakStartTime) {
        this.breakStartTime = breakStartTime;
    }

    public void setClockinAddress(String clockinAddress) {
        this.clockinAddress = clockinAddress;
    }

    public void setClockinDate(long clockinDate) {
        this.clockinDate = clockinDate;
    }

    public void setClockinLngLat(String clockinLngLat) {
        this.clockinLngLat = clockinLngLat;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public void setEnc(String enc) {
        this.enc = enc;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFacePicture(String facePicture) {
        this.facePicture = facePicture;
    }

    public void setHasNoonBreak(int hasNoonBreak) {
        this.hasNoonBreak = hasNoonBreak;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInserttime(long inserttime) {
        this.inserttime = inserttime;
    }

    public void setMsign(String msign) {
        this.msign = msign;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setPunchBeforeTime(int punchBeforeTime) {
        this.punchBeforeTime = punchBeforeTime;
    }

    public void setPunchGroupId(int punchGroupId) {
        this.punchGroupId = punchGroupId;
    }

    public void setPunchLimitTimeBean(PunchLimitTimeBean punchLimitTimeBean) {
        this.punchLimitTimeBean = punchLimitTimeBean;
    }

    public void setPunchName(String punchName) {
        this.punchName = punchName;
    }

    public void setPunchNameList(List<PunchNameBean> punchNameList) {
        this.punchNameList = punchNameList;
    }

    public void setPunchResult(int punchResult) {
        this.punchResult = punchResult;
    }

    public void setPunchSchedule(String punchSchedule) {
        this.punchSchedule = punchSchedule;
    }

    public void setPunchTimeStr(String punchTimeStr) {
        this.punchTimeStr = punchTimeStr;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSecondEndTime(String secondEndTime) {
        this.secondEndTime = secondEndTime;
    }

    public void setSecondStartTime(String secondStartTime) {
        this.secondStartTime = secondStartTime;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setSettingTime(String settingTime) {
        this.settingTime = settingTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setThirdEndTime(String thirdEndTime) {
        this.thirdEndTime = thirdEndTime;
    }

    public void setThirdStartTime(String thirdStartTime) {
        this.thirdStartTime = thirdStartTime;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    /**
     * Returns 0 because none of the fields is a file descriptor, so the Parcel carries no special
     * objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order, and the Parcel constructor reads them back in exactly
     * this order with the same types. Adding, removing or reordering a field here without the same
     * change there shifts every later read and yields wrong values. secondEndTime goes before
     * secondStartTime here, and the reader follows that same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.uname);
        parcel.writeString(this.remark);
        parcel.writeString(this.clockinAddress);
        parcel.writeLong(this.clockinDate);
        parcel.writeString(this.clockinLngLat);
        parcel.writeInt(this.id);
        parcel.writeLong(this.inserttime);
        parcel.writeLong(this.updatetime);
        parcel.writeString(this.deptId);
        parcel.writeString(this.wifiMac);
        parcel.writeString(this.wifiName);
        parcel.writeString(this.uid);
        parcel.writeString(this.datetime);
        parcel.writeInt(this.rate);
        parcel.writeInt(this.duty);
        parcel.writeString(this.device);
        parcel.writeString(this.msign);
        parcel.writeInt(this.automatic);
        parcel.writeString(this.objectId);
        parcel.writeString(this.enc);
        parcel.writeString(this.sign);
        parcel.writeInt(this.code);
        parcel.writeString(this.settingTime);
        parcel.writeInt(this.status);
        parcel.writeInt(this.punchBeforeTime);
        parcel.writeInt(this.seq);
        parcel.writeInt(this.valid);
        parcel.writeString(this.picture);
        parcel.writeInt(this.punchResult);
        parcel.writeInt(this.abnormalPunchTime);
        parcel.writeString(this.punchSchedule);
        parcel.writeInt(this.punchGroupId);
        parcel.writeString(this.startTime);
        parcel.writeString(this.endTime);
        parcel.writeString(this.secondEndTime);
        parcel.writeString(this.secondStartTime);
        parcel.writeString(this.thirdEndTime);
        parcel.writeString(this.thirdStartTime);
        parcel.writeString(this.breakEndTime);
        parcel.writeString(this.breakStartTime);
        parcel.writeInt(this.hasNoonBreak);
        parcel.writeString(this.punchTimeStr);
        parcel.writeString(this.facePicture);
        parcel.writeString(this.punchName);
        // A null list is written as a -1 length, which createTypedArrayList turns back into null.
        parcel.writeTypedList(this.punchNameList);
        // Writes the bean's class name before its own fields, so the reader needs a class loader
        // that can find PunchLimitTimeBean. A null field is written as a null marker.
        parcel.writeParcelable(this.punchLimitTimeBean, flags);
    }

    /**
     * Mirrors writeToParcel field by field. It runs after the field initializers, so sign, status
     * and punchTimeStr end up with the parceled values, not their defaults.
     */
    public PunchRecord(Parcel in) {
        this.uname = in.readString();
        this.remark = in.readString();
        this.clockinAddress = in.readString();
        this.clockinDate = in.readLong();
        this.clockinLngLat = in.readString();
        this.id = in.readInt();
        this.inserttime = in.readLong();
        this.updatetime = in.readLong();
        this.deptId = in.readString();
        this.wifiMac = in.readString();
        this.wifiName = in.readString();
        this.uid = in.readString();
        this.datetime = in.readString();
        this.rate = in.readInt();
        this.duty = in.readInt();
        this.device = in.readString();
        this.msign = in.readString();
        this.automatic = in.readInt();
        this.objectId = in.readString();
        this.enc = in.readString();
        this.sign = in.readString();
        this.code = in.readInt();
        this.settingTime = in.readString();
        this.status = in.readInt();
        this.punchBeforeTime = in.readInt();
        this.seq = in.readInt();
        this.valid = in.readInt();
        this.picture = in.readString();
        this.punchResult = in.readInt();
        this.abnormalPunchTime = in.readInt();
        this.punchSchedule = in.readString();
        this.punchGroupId = in.readInt();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.secondEndTime = in.readString();
        this.secondStartTime = in.readString();
        this.thirdEndTime = in.readString();
        this.thirdStartTime = in.readString();
        this.breakEndTime = in.readString();
        this.breakStartTime = in.readString();
        this.hasNoonBreak = in.readInt();
        this.punchTimeStr = in.readString();
        this.facePicture = in.readString();
        this.punchName = in.readString();
        this.punchNameList = in.createTypedArrayList(PunchNameBean.CREATOR);
        // Passes PunchLimitTimeBean's own class loader so the class named in the Parcel can be
        // resolved; a null written by writeParcelable reads back as null.
        this.punchLimitTimeBean =
            in.readParcelable(PunchLimitTimeBean.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild records from a Parcel.
     * PunchRecordListBean also passes it to createTypedArrayList for its two record lists.
     */
    public static final Creator<PunchRecord> CREATOR =
        new Creator<PunchRecord>() {
            @Override
            public PunchRecord createFromParcel(Parcel source) {
                return new PunchRecord(source);
            }

            @Override
            public PunchRecord[] newArray(int size) {
                return new PunchRecord[size];
            }
        };
}
