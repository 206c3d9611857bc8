/*
 * Parcelable holder for one picture in a forward: its local path, web URL and a forward flag,
 * written and read in the same fixed order.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardPictureInfo implements Parcelable {
    // 转发时是否需要转发该图片 0为不需要，1为需要
    private int needForward = 1;
    private String localPath;
    private String imgUrl;

    /**
     * A new instance forwards its picture by default. The Parcel constructor overwrites the flag
     * with the value that was written.
     */
    public ForwardPictureInfo() {
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getNeedForward() {
        return needForward;
    }

    public void setImgUrl(String webPath) {
        this.imgUrl = webPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setNeedForward(int needForward) {
        this.needForward = needForward;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is localPath, imgUrl, needForward, which is not the order the fields are
        // declared in. The Parcel constructor must read in this same order, or values land in the
        // wrong fields.
        dest.writeString(this.localPath);
        dest.writeString(this.imgUrl);
        dest.writeInt(this.needForward);
    }

    public ForwardPictureInfo(Parcel in) {
        this.localPath = in.readString();
        this.imgUrl = in.readString();
        this.needForward = in.readInt();
    }

    public static final Creator<ForwardPictureInfo> CREATOR = new Creator<ForwardPictureInfo>() {
        @Override
        public ForwardPictureInfo createFromParcel(Parcel source) {
            return new ForwardPictureInfo(source);
        }

        @Override
        public ForwardPictureInfo[] newArray(int size) {
            return new ForwardPictureInfo[size];
        }
    };
}
