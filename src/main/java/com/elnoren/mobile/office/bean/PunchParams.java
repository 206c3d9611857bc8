/*
 * Collects everything one punch submission needs: Baidu location and POI, an optional record being
 * edited, a remark, a face image as Base64, Wi-Fi data and flags for abnormal or Wi-Fi punches.
 * Setters fill it step by step before it is sent, and it can cross components through a Parcel.
 * updatePunchPosition doubles as a mode switch: -1 means a new punch, and any other value means an
 * existing one is being updated.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;

public class PunchParams implements Parcelable {

    public static final Creator<PunchParams> CREATOR = new Creator<PunchParams>() {
        @Override
        public PunchParams createFromParcel(Parcel in) {
            return new PunchParams(in);
        }

        @Override
        public PunchParams[] newArray(int size) {
            return new PunchParams[size];
        }
    };
    private BDLocation bdLocation;
    // 签到打卡的local
    private PoiInfo poiInfo;

    private PunchRecord punchRecord;

    private String remark;
    private String objectId;
    /**
     * The face image travels as a Base64 string inside the Parcel, so a large image makes the
     * Parcel large.
     */
    private String facePictureBase64;

    private WiFiBean wiFiBean;
    private boolean abnormalPunch;
    private boolean wiFiPunch;
    private boolean showIcon;

    private int seq;
    private int duty;
    /**
     * Starts at -1 so a freshly built object reports isUpdatePunch() as false until a position is
     * set.
     */
    private int updatePunchPosition = -1;
    /**
     * Has a setter and is parcelled, but no getter appears here.
     */
    private int shouldPunchPosition;

    public PunchParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public BDLocation getBdLocation() {
        return bdLocation;
    }

    public int getDuty() {
        return duty;
    }

    public String getFacePictureBase64() {
        return facePictureBase64;
    }

    public String getObjectId() {
        return objectId;
    }

    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    public PunchRecord getPunchRecord() {
        return punchRecord;
    }

    public String getRemark() {
        return remark;
    }

    public int getSeq() {
        return seq;
    }

    public int getUpdatePunchPosition() {
        return updatePunchPosition;
    }

    public WiFiBean getWiFiBean() {
        return wiFiBean;
    }

    public boolean isAbnormalPunch() {
        return abnormalPunch;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    /**
     * True for any value other than -1, including 0, so setting position 0 marks the first entry
     * as an update.
     */
    public boolean isUpdatePunch() {
        return updatePunchPosition != -1;
    }

    public boolean isWiFiPunch() {
        return wiFiPunch;
    }

    public void setAbnormalPunch(boolean abnormalPunch) {
        this.abnormalPunch = abnormalPunch;
    }

    public void setBdLocation(BDLocation bdLocation) {
        this.bdLocation = bdLocation;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    public void setFacePictureBase64(String facePictureBase64) {
        this.facePictureBase64 = facePictureBase64;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
    }

    public void setPunchRecord(PunchRecord punchRecord) {
        this.punchRecord = punchRecord;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setShouldPunchPosition(int shouldPunchPosition) {
        this.shouldPunchPosition = shouldPunchPosition;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }

    public void setUpdatePunchPosition(int updatePunchPosition) {
        this.updatePunchPosition = updatePunchPosition;
    }

    public void setWiFiBean(WiFiBean wiFiBean) {
        this.wiFiBean = wiFiBean;
    }

    public void setWiFiPunch(boolean wiFiPunch) {
        this.wiFiPunch = wiFiPunch;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is updatePunchPosition, abnormalPunch, remark, objectId, bdLocation,
        // poiInfo, showIcon, duty, seq, punchRecord, shouldPunchPosition, wiFiPunch,
        // facePictureBase64, wiFiBean. The constructor must consume exactly this sequence.
        dest.writeInt(this.updatePunchPosition);
        // Booleans are stored as one byte each, 1 or 0, and read back as true for any nonzero
        // byte.
        dest.writeByte(this.abnormalPunch ? (byte) 1 : (byte) 0);
        dest.writeString(this.remark);
        dest.writeString(this.objectId);
        dest.writeParcelable(this.bdLocation, flags);
        dest.writeParcelable(this.poiInfo, flags);
        dest.writeByte(this.showIcon ? (byte) 1 : (byte) 0);
        dest.writeInt(this.duty);
        dest.writeInt(this.seq);
        dest.writeParcelable(this.punchRecord, flags);
        dest.writeInt(this.shouldPunchPosition);
        dest.writeByte(this.wiFiPunch ? (byte) 1 : (byte) 0);
        dest.writeString(this.facePictureBase64);
        dest.writeParcelable(this.wiFiBean, flags);
    }

    public PunchParams(Parcel in) {
        // Overwrites the -1 field default with whatever was written, so a parcelled new punch
        // comes back as -1 and still counts as not an update.
        this.updatePunchPosition = in.readInt();
        this.abnormalPunch = in.readByte() != 0;
        this.remark = in.readString();
        this.objectId = in.readString();
        // Each nested Parcelable is read with its own class's loader, so the Baidu SDK and
        // WiFiBean types resolve even when the default loader cannot see them.
        this.bdLocation = in.readParcelable(BDLocation.class.getClassLoader());
        this.poiInfo = in.readParcelable(PoiInfo.class.getClassLoader());
        this.showIcon = in.readByte() != 0;
        this.duty = in.readInt();
        this.seq = in.readInt();
        this.punchRecord = in.readParcelable(PunchRecord.class.getClassLoader());
        this.shouldPunchPosition = in.readInt();
        this.wiFiPunch = in.readByte() != 0;
        this.facePictureBase64 = in.readString();
        this.wiFiBean = in.readParcelable(WiFiBean.class.getClassLoader());
    }
}
