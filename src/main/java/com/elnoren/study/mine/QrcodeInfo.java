/*
 * Holds the invite code, the URL that is encoded into the QR image and a text about the expiry, as
 * delivered by the invite-code request. It is Parcelable and writes its three strings in a fixed
 * order.
 */
package com.elnoren.study.mine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户信息分享的二维码数据模型
 */
public class QrcodeInfo implements Parcelable {
    /**
     * 邀请码
     */
    private String inviteCode;
    /**
     * 二维码信息
     */
    private String inviteCodeUrl;
    /**
     * 二维码过期信息（该邀请码2点59分过期）
     */
    private String expireTips;


    public String getExpireTips() {
        return expireTips;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public String getInviteCodeUrl() {
        return inviteCodeUrl;
    }

    public void setExpireTips(String expireTips) {
        this.expireTips = expireTips;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setInviteCodeUrl(String inviteCodeUrl) {
        this.inviteCodeUrl = inviteCodeUrl;
    }


    public QrcodeInfo() {
    }

    public static final Creator<QrcodeInfo> CREATOR = new Creator<QrcodeInfo>() {
        @Override
        public QrcodeInfo createFromParcel(Parcel source) {
            return new QrcodeInfo(source);
        }

        @Override
        public QrcodeInfo[] newArray(int size) {
            return new QrcodeInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read the three strings back in this same order; reordering
        // one side would swap the fields. Null strings come back as null.
        dest.writeString(this.inviteCode);
        dest.writeString(this.inviteCodeUrl);
        dest.writeString(this.expireTips);
    }

    public QrcodeInfo(Parcel in) {
        this.inviteCode = in.readString();
        this.inviteCodeUrl = in.readString();
        this.expireTips = in.readString();
    }
}
