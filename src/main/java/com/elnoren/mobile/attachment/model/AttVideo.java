/*
 * Describes a video attachment: a server url, title, sizes and duration, dimensions, cover and
 * thumbnail URLs, local paths and URI, several ids, a JSON info string, and mirror and status
 * values. It is a Parcelable holder filled through setters. writeToParcel and the Parcel
 * constructor copy twenty-one fields in a fixed order that differs from declaration order.
 * getCoverUrl is the one accessor with logic: it falls back from the cover URL to the thumbnail
 * URL.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AttVideo implements Parcelable {
    /**
     * 视频名字
     */
    private String fileTitle;
    /**
     * video's server resource url
     */
    private String url;
    /**
     * fileLength and videoLength are both longs. The parcel writes videoLength before fileLength,
     * the reverse of the declaration order.
     */
    private long fileLength;
    private long videoLength;
    /**
     * Starts as an empty string rather than null and serves as the fallback for getCoverUrl.
     */
    private String thumbnails_url = "";
    /**
     * cover image on server
     */
    private String coverUrl="";
    private int videoWidth;//视频宽度
    private int videoHeight;//视频高度
    private long createTime;
    /**
     * Kept as a raw string; this class does not parse it.
     */
    private String infoJsonStr;
    private String objectId;
    private String objectId2;
    private String type;

    private String videoUri;
    private String file_path;
    /**
     * Not included in writeToParcel, so a copy rebuilt from a parcel has compressPath null.
     */
    private String compressPath;//压缩后的视频路径
    private String resid;
    private String fid;
    /**
     * titleEdited, isMirror and status are ints stored as given; the class never checks their
     * values.
     */
    private int titleEdited;//视频名称是否编辑过
    private int isMirror;
    private String mirrorConfig;
    private int status;

    public AttVideo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCompressPath() {
        return compressPath;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. With coverUrl "" and thumbnails_url "a.jpg" this
     * returns "a.jpg"; with coverUrl "b.jpg" it returns "b.jpg". If both are empty, it returns
     * thumbnails_url unchanged.
     */
    public String getCoverUrl() {
        if(TextUtils.isEmpty(coverUrl)){
            return thumbnails_url;
        }
        return coverUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFid() {
        return fid;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getInfoJsonStr() {
        return infoJsonStr;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public String getResid() {
        return resid;
    }

    public int getStatus() {
        return status;
    }

    public int getTitleEdited() {
        return titleEdited;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public String getVideoUri() {
        return videoUri;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    /**
     * Passing null or "" here makes getCoverUrl fall back to the thumbnail URL.
     */
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setInfoJsonStr(String infoJsonStr) {
        this.infoJsonStr = infoJsonStr;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitleEdited(int titleEdited) {
        this.titleEdited = titleEdited;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fileTitle);
        dest.writeString(this.url);
        // This order is the wire format: fileTitle and url, then videoLength before fileLength,
        // with the thumbnail and cover strings after type. The Parcel constructor mirrors it line
        // for line.
        dest.writeLong(this.videoLength);
        dest.writeLong(this.fileLength);
        dest.writeLong(this.createTime);
        dest.writeString(this.infoJsonStr);
        dest.writeString(this.objectId);
        dest.writeString(this.objectId2);
        dest.writeString(this.type);
        // thumbnails_url has no setter but is still written, so its current value carries over to
        // the copy.
        dest.writeString(this.thumbnails_url);
        dest.writeString(this.coverUrl);
        dest.writeInt(this.videoWidth);
        dest.writeInt(this.videoHeight);
        dest.writeString(this.file_path);
        dest.writeString(this.videoUri);
        dest.writeString(this.resid);
        dest.writeInt(this.titleEdited);
        dest.writeInt(this.status);
        dest.writeString(this.fid);
        dest.writeInt(this.isMirror);
        dest.writeString(this.mirrorConfig);
    }

    public static final Creator<AttVideo> CREATOR = new Creator<AttVideo>() {
        @Override
        public AttVideo createFromParcel(Parcel source) {
            return new AttVideo(source);
        }

        @Override
        public AttVideo[] newArray(int size) {
            return new AttVideo[size];
        }
    };

    /**
     * Reads in the order writeToParcel wrote. Reading an int or long in a string slot would
     * misalign every later field.
     */
    public AttVideo(Parcel in) {
        this.fileTitle = in.readString();
        this.url = in.readString();
        this.videoLength = in.readLong();
        this.fileLength = in.readLong();
        this.createTime = in.readLong();
        this.infoJsonStr = in.readString();
        this.objectId = in.readString();
        this.objectId2 = in.readString();
        this.type = in.readString();
        this.thumbnails_url = in.readString();
        this.coverUrl = in.readString();
        this.videoWidth = in.readInt();
        this.videoHeight = in.readInt();
        this.file_path = in.readString();
        this.videoUri = in.readString();
        this.resid = in.readString();
        this.titleEdited = in.readInt();
        this.status = in.readInt();
        this.fid = in.readString();
        this.isMirror = in.readInt();
        this.mirrorConfig = in.readString();
    }
}
