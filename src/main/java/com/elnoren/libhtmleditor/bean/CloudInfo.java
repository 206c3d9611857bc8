/*
 * Describes one cloud file as public fields: name, size, id, two type values, path, fid, a mirror
 * flag and the mirror config. It passes them through Parcels, with writeToParcel and the Parcel
 * constructor sharing one fixed order of eight strings and one int, so the two must be changed
 * together.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudInfo implements Parcelable {

    /**
     * 文件名称
     */
    public String name = "";

    /**
     * 文件大小
     */
    public String size = "";

    /**
     * 文件id
     */
    public String objectid = "";

    /**
     * 文件类型
     */
    public String filetype;

    /**
     * 文件类型
     */
    public String restypevalue;

    /**
     * 文件路径
     */
    public String filePath;

    public String fid;

    /**
     * 是否为镜像文件
     */
    public int isMirror;

    /**
     * 镜像文件配置内容
     */
    public String mirrorConfig;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.size);
        dest.writeString(this.objectid);
        dest.writeString(this.filetype);
        dest.writeString(this.restypevalue);
        dest.writeString(this.filePath);
        dest.writeString(this.fid);
        // isMirror sits between fid and mirrorConfig in the stream and is read back at that same
        // position by the Parcel constructor.
        dest.writeInt(this.isMirror);
        dest.writeString(this.mirrorConfig);
    }

    /**
     * A new instance has an empty-string name, size and objectid, null for the other strings, and
     * isMirror at 0.
     */
    public CloudInfo() {
    }

    public CloudInfo(Parcel in) {
        this.name = in.readString();
        this.size = in.readString();
        this.objectid = in.readString();
        this.filetype = in.readString();
        this.restypevalue = in.readString();
        this.filePath = in.readString();
        this.fid = in.readString();
        this.isMirror = in.readInt();
        this.mirrorConfig = in.readString();
    }

    public static final Parcelable.Creator<CloudInfo> CREATOR = new Parcelable.Creator<CloudInfo>() {
        @Override
        public CloudInfo createFromParcel(Parcel source) {
            return new CloudInfo(source);
        }

        @Override
        public CloudInfo[] newArray(int size) {
            return new CloudInfo[size];
        }
    };
}
