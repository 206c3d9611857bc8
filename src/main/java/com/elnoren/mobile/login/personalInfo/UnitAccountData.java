/*
 * Parcelable record of a user's unit-account binding. It holds the user name, three openid
 * strings, a certification status, trusted name and unit, the last-login school, and a list of
 * UnitItem. Its only constructor reads from a Parcel, so instances come through CREATOR or that
 * constructor. The Parcel constructor and writeToParcel share one field order that differs from
 * the declaration order. The nested list is written with writeTypedList and read with
 * createTypedArrayList, so UnitItem's own read and write order must agree as well.
 */
package com.elnoren.mobile.login.personalInfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UnitAccountData implements Parcelable {
    //未认证
    public static final int CERTIFY_STATUS_UNDO = 0;
    //认证完成
    public static final int CERTIFY_STATUS_DONE = 1;
    //认证中
    public static final int CERTIFY_STATUS_DOING = 2;
    //认证失败
    public static final int CERTIFY_STATUS_FAIL = 3;

    private String uname;
    private String openid4;
    private String openid1;
    private String openid2;
    //是否绑定单位账号(1-已绑定单位/0-未绑定,2-审核中，3-认证失败）
    private int isCertify;

    private String trustuname;
    private String trustunitname;

    //最后一次登录学校id
    private int lastfid = -1;
    //最后一次登录学校名称
    private String lastschoolname;
    private String lastuname;

    /**
     * A null list round-trips as null, because writeTypedList marks null and createTypedArrayList
     * returns null for that mark.
     */
    private List<UnitItem> fids;

    public UnitAccountData(Parcel in) {
        uname = in.readString();
        openid4 = in.readString();
        openid1 = in.readString();
        openid2 = in.readString();

        // The two ints sit between the string groups, so this position must match writeToParcel
        // exactly.
        isCertify = in.readInt();
        lastfid = in.readInt();
        lastschoolname = in.readString();
        lastuname = in.readString();
        trustuname = in.readString();
        trustunitname = in.readString();

        // Each element is rebuilt through UnitItem.CREATOR, which reads the layout that
        // UnitItem.writeToParcel produced.
        fids = in.createTypedArrayList(UnitItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<UnitItem> getFids() {
        return fids;
    }

    public int getIsCertify() {
        return isCertify;
    }

    public int getLastfid() {
        return lastfid;
    }

    public String getLastschoolname() {
        return lastschoolname;
    }

    public String getLastuname() {
        return lastuname;
    }

    public String getOpenid1() {
        return openid1;
    }

    public String getOpenid2() {
        return openid2;
    }

    public String getOpenid4() {
        return openid4;
    }

    public String getTrustuname() {
        return trustuname;
    }

    public String getTrustunitname() {
        return trustunitname;
    }

    public String getUname() {
        return uname;
    }

    public void setFids(List<UnitItem> fids) {
        this.fids = fids;
    }

    public void setIsCertify(int isCertify) {
        this.isCertify = isCertify;
    }

    public void setLastfid(int lastfid) {
        this.lastfid = lastfid;
    }

    public void setLastschoolname(String lastschoolname) {
        this.lastschoolname = lastschoolname;
    }

    public void setLastuname(String lastuname) {
        this.lastuname = lastuname;
    }

    public void setOpenid1(String openid1) {
        this.openid1 = openid1;
    }

    public void setOpenid2(String openid2) {
        this.openid2 = openid2;
    }

    public void setOpenid4(String openid4) {
        this.openid4 = openid4;
    }

    public void setTrustuname(String trustuname) {
        this.trustuname = trustuname;
    }

    public void setTrustunitname(String trustunitname) {
        this.trustunitname = trustunitname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uname);
        dest.writeString(this.openid4);
        dest.writeString(this.openid1);
        dest.writeString(this.openid2);

        // Written in the same slot the constructor reads isCertify and lastfid from.
        dest.writeInt(this.isCertify);
        dest.writeInt(this.lastfid);
        dest.writeString(this.lastschoolname);
        dest.writeString(this.lastuname);
        dest.writeString(this.trustuname);
        dest.writeString(this.trustunitname);

        // Each element is written through UnitItem.writeToParcel after the size marker.
        dest.writeTypedList(this.fids);
    }

    public static final Parcelable.Creator<UnitAccountData> CREATOR = new Parcelable.Creator<UnitAccountData>() {

        @Override
        public UnitAccountData createFromParcel(Parcel source) {
            return new UnitAccountData(source);
        }

        @Override
        public UnitAccountData[] newArray(int size) {
            return new UnitAccountData[size];
        }
    };


}
