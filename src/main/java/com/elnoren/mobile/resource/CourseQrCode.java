/*
 * Holds one QR code record for a class: creation time, invite code, id, class id, an expiry value
 * and a link. It is filled through setters or rebuilt from a Parcel. writeToParcel and the Parcel
 * constructor must use the same order and types, which are four strings, one long and then one
 * string. Any change to one side must be mirrored in the other, or fields will read each other's
 * data.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseQrCode implements Parcelable{
    private String createtime; //二维码创建时间
    private String invitecode; //邀请码
    private String id;         //二维码id
    private String clazzid;    //班级id
    private long validtime;    //二维码失效时间
    private String cls2dbcurl; //二维码链接

    /**
     * Lets callers build an empty record and fill it through the setters.
     */
    public CourseQrCode() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writing order is createtime, invitecode, id, clazzid, validtime, cls2dbcurl. Moving the
     * long, for example, would make the reader take string data as the expiry value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(createtime);
        dest.writeString(invitecode);
        dest.writeString(id);
        dest.writeString(clazzid);
        dest.writeLong(validtime);
        dest.writeString(cls2dbcurl);
    }

    public String getClazzid() {
        return clazzid;
    }

    public String getCls2dbcurl() {
        return cls2dbcurl;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getId() {
        return id;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public long getValidtime() {
        return validtime;
    }

    public void setClazzid(String clazzid) {
        this.clazzid = clazzid;
    }

    public void setCls2dbcurl(String cls2dbcurl) {
        this.cls2dbcurl = cls2dbcurl;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public void setValidtime(long validtime) {
        this.validtime = validtime;
    }

    /**
     * Reads in the same order writeToParcel uses; the long must be read fifth.
     */
    public CourseQrCode(Parcel source) {
        this.createtime = source.readString();
        this.invitecode = source.readString();
        this.id = source.readString();
        this.clazzid = source.readString();
        this.validtime = source.readLong();
        this.cls2dbcurl = source.readString();
    }
    /**
     * Used by Parcel and Intent code to rebuild single instances and to allocate typed arrays of
     * the requested size.
     */
    public static final Creator<CourseQrCode> CREATOR = new Creator<CourseQrCode>() {
        @Override
        public CourseQrCode createFromParcel(Parcel source) {
            return new CourseQrCode(source);
        }

        @Override
        public CourseQrCode[] newArray(int size) {
            return new CourseQrCode[size];
        }
    };
}
