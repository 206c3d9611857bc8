/*
 * Groups a unit's settings, among them a nested Mirror of domains, and parcels them as one object.
 * writeToParcel emits ints and strings in a set order with the Mirror embedded between unitPrivate
 * and fid. The Parcel constructor reads the same sequence and hands the embedded part to Mirror's
 * CREATOR through readParcelable.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单位公共信息
 * 三方账号、 镜像地址相关
 */

public class UnitConfigInfo implements Parcelable{
    private int imProvider;//0-不支持第三方,其他-支持第三方
    private int unitPrivate;//私有化
    /**
     * May be null, both after the no-arg constructor and after unparceling when null was written,
     * so callers of getMirror need to allow for that.
     */
    private Mirror mirror;//镜像地址
    private int fid;//单位ID
    private String webCourseUrl;//微课地址
    private String schoolname;//单位名称
    private String uname;//单位域名
    private int addressbookDataType;//支持第三方通讯录配合dataParam字段，用来判断IMd的type
    private int forbidSendMessageBetweenStu; // 禁止学生间相互发信息 1:禁用，0:启用

    public UnitConfigInfo(){}
    public static final Creator<UnitConfigInfo> CREATOR = new Creator<UnitConfigInfo>() {
        @Override
        public UnitConfigInfo createFromParcel(Parcel in) {
            return new UnitConfigInfo(in);
        }

        @Override
        public UnitConfigInfo[] newArray(int size) {
            return new UnitConfigInfo[size];
        }
    };

    public int getAddressbookDataType() {
        return addressbookDataType;
    }

    public int getFid() {
        return fid;
    }

    public int getForbidSendMessageBetweenStu() {
        return forbidSendMessageBetweenStu;
    }

    public int getImProvider() {
        return imProvider;
    }

    /**
     * Returns the held Mirror itself, so changes made through its setters show in this object as
     * well.
     */
    public Mirror getMirror() {
        return mirror;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public String getUname() {
        return uname;
    }

    public int getUnitPrivate() {
        return unitPrivate;
    }

    public String getWebCourseUrl() {
        return webCourseUrl;
    }

    public void setAddressbookDataType(int addressbookDataType) {
        this.addressbookDataType = addressbookDataType;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setForbidSendMessageBetweenStu(int forbidSendMessageBetweenStu) {
        this.forbidSendMessageBetweenStu = forbidSendMessageBetweenStu;
    }

    public void setImProvider(int imProvider) {
        this.imProvider = imProvider;
    }

    public void setMirror(Mirror mirror) {
        this.mirror = mirror;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUnitPrivate(int unitPrivate) {
        this.unitPrivate = unitPrivate;
    }

    public void setWebCourseUrl(String webCourseUrl) {
        this.webCourseUrl = webCourseUrl;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(imProvider);
        dest.writeInt(unitPrivate);
        // writeParcelable records the Mirror's class name before its fields, or a null marker when
        // mirror is null, and passes flags on to Mirror.writeToParcel.
        dest.writeParcelable(mirror,flags);
        dest.writeInt(fid);
        dest.writeString(webCourseUrl);
        dest.writeString(schoolname);
        dest.writeString(uname);
        dest.writeInt(addressbookDataType);
        dest.writeInt(forbidSendMessageBetweenStu);
    }
    public UnitConfigInfo(Parcel in) {
        imProvider = in.readInt();
        unitPrivate = in.readInt();
        // Uses Mirror's class loader to resolve the recorded class name. This read must sit
        // between unitPrivate and fid, exactly where the write placed it, or every later int and
        // string is read from the wrong offset.
        mirror = in.readParcelable(Mirror.class.getClassLoader());
        fid = in.readInt();
        webCourseUrl = in.readString();
        schoolname = in.readString();
        uname = in.readString();
        addressbookDataType = in.readInt();
        forbidSendMessageBetweenStu = in.readInt();
    }
}
