/*
 * Holds one forwarded video's local path, network URL and thumbnail URL, and carries them through
 * a Parcel. writeToParcel and the Parcel constructor must keep the same field order, local path,
 * then image URL, then thumbnail, because Parcel reads are positional.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardVideoInfo implements Parcelable {

    private String localPath;
    private String imgUrl;
    private String thumbnailUrl; // 缩略图路径

    public ForwardVideoInfo(){}
    /**
     *  获取网络上的Url
     */
    public String getImgUrl() {
        return imgUrl;
    }

    /**
     *  android本地的路径
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * 获取缩略图路径
     */
    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setImgUrl(String pImgUrl) {
        imgUrl = pImgUrl;
    }

    public void setLocalPath(String pLocalPath) {
        localPath = pLocalPath;
    }

    public void setThumbnailUrl(String pThumbnailUrl) {
        thumbnailUrl = pThumbnailUrl;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.localPath);
        dest.writeString(this.imgUrl);
        dest.writeString(this.thumbnailUrl);

    }

    /**
     * Reads the fields in writeToParcel's order; a null string written in one field reads back as
     * null in the same field.
     */
    public ForwardVideoInfo(Parcel in) {

        this.localPath = in.readString();
        this.imgUrl = in.readString();
        this.thumbnailUrl = in.readString();

    }

    /**
     * Required by Parcelable so Android can recreate instances and arrays from a Parcel, for
     * example when reading intent extras.
     */
    public static final Parcelable.Creator<ForwardVideoInfo> CREATOR = new Parcelable.Creator<ForwardVideoInfo>() {

        @Override
        public ForwardVideoInfo createFromParcel(Parcel source) {
            return new ForwardVideoInfo(source);
        }

        @Override
        public ForwardVideoInfo[] newArray(int size) {
            return new ForwardVideoInfo[size];
        }
    };
}
