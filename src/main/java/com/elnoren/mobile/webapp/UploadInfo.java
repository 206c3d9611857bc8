/*
 * Parcelable holder for the description of one upload: target url, accepted type, a text JSON
 * value, the form field name for the file, a headers JSON string and a uuid. Values come in
 * through the setters and cross process or intent boundaries through writeToParcel and the Parcel
 * constructor, which handle the six strings in the same fixed order.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadInfo implements Parcelable {
    private String url;
    private String acceptType;
    private String textJsonFiled;
    private String fileName;//文件上传的表单名字
    private String headJson;
    private String uuid;

    public String getAcceptType() {
        return acceptType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getHeadJson() {
        return headJson;
    }

    public String getTextJsonFiled() {
        return textJsonFiled;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAcceptType(String acceptType) {
        this.acceptType = acceptType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setHeadJson(String headJson) {
        this.headJson = headJson;
    }

    public void setTextJsonFiled(String textJsonFiled) {
        this.textJsonFiled = textJsonFiled;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Android's Parcelable machinery uses this to rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<UploadInfo> CREATOR = new Creator<UploadInfo>() {
        public UploadInfo createFromParcel(Parcel source) {
            return new UploadInfo(source);
        }

        public UploadInfo[] newArray(int size) {
            return new UploadInfo[size];
        }

    };

    public UploadInfo() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.acceptType);
        dest.writeString(this.textJsonFiled);
        dest.writeString(this.fileName);
        dest.writeString(this.headJson);
        dest.writeString(this.uuid);
    }

    /**
     * Mirrors writeToParcel field for field; a field added to one must be added at the same
     * position in the other.
     */
    public UploadInfo(Parcel in) {
        this.url = in.readString();
        this.acceptType = in.readString();
        this.textJsonFiled = in.readString();
        this.fileName = in.readString();
        this.headJson = in.readString();
        this.uuid = in.readString();
    }

}
