/*
 * Holds the fields of one file entry in a cloud folder listing and moves them across Android
 * Parcels. writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * order and with matching types, because a Parcel is read by position. That order differs from the
 * declaration order here: httpmd comes before httphd, and thumbnails before screenshot. CREATOR is
 * what the platform uses to rebuild single objects and arrays from a parcel. The getters and
 * setters do no checking, so any field may be null, or zero for the numeric ones.
 */
package com.elnoren.mobile.dalnetia;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * (云盘)文件夹内文件列表中单个文件信息
 */

public class CloudObject implements Parcelable {
    /**
     * CRC校验码
     */
    private String crc;
    /**
     * 下载地址
     */
    private String download;
    /**
     * 文件名
     */
    private String filename;
    /**
     * http地址
     */
    private String http;
    /**
     * 大小
     */
    private long length;
    /**
     * 文件id
     */
    private String objectid;
    /**
     * 页数
     */
    private int pagenum;
    /**
     * pdf地址
     */
    private String pdf;
    /**
     * 文件状态
     */
    private String status;
    /**
     * swf地址
     */
    private String swf;
    /**
     * 缩略图地址
     */
    private String thumb;
    /**
     * CDN地址
     */
    private List<String> cdn;
    /**
     * HTTP 地址（高清）
     */
    private String httphd;
    /**
     * HTTP 地址（标清）
     */
    private String httpmd;
    /**
     * Written and read after thumbnails in the parcel, even though it is declared before it.
     */
    private String screenshot;
    /**
     * 多种尺寸缩略图合集
     */
    private String thumbnails;
    /**
     * 文件大小
     */
    private String size;
    /**
     * doc、ppt等
     */
    private String type;
    /**
     * This is the last value in the parcel; a field added later must be appended in both
     * writeToParcel and the Parcel constructor at the same position.
     */
    private String preview;

    public List<String> getCdn() {
        return cdn;
    }

    public String getCrc() {
        return crc;
    }

    public String getDownload() {
        return download;
    }

    public String getFilename() {
        return filename;
    }

    public String getHttp() {
        return http;
    }

    public String getHttphd() {
        return httphd;
    }

    public String getHttpmd() {
        return httpmd;
    }

    public long getLength() {
        return length;
    }

    public String getObjectid() {
        return objectid;
    }

    public int getPagenum() {
        return pagenum;
    }

    public String getPdf() {
        return pdf;
    }

    public String getPreview() {
        return preview;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public String getSize() {
        return size;
    }

    public String getStatus() {
        return status;
    }

    public String getSwf() {
        return swf;
    }

    public String getThumb() {
        return thumb;
    }

    public String getThumbnails() {
        return thumbnails;
    }

    public String getType() {
        return type;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through getCdn.
     */
    public void setCdn(List<String> cdn) {
        this.cdn = cdn;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setHttp(String http) {
        this.http = http;
    }

    public void setHttphd(String httphd) {
        this.httphd = httphd;
    }

    public void setHttpmd(String httpmd) {
        this.httpmd = httpmd;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSwf(String swf) {
        this.swf = swf;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setThumbnails(String thumbnails) {
        this.thumbnails = thumbnails;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel format; the Parcel constructor reads the same fields in
        // exactly this order.
        dest.writeString(this.crc);
        dest.writeString(this.download);
        dest.writeString(this.filename);
        dest.writeString(this.http);
        // length goes in as a long and pagenum as an int. Reading either with a different type
        // shifts every later field.
        dest.writeLong(this.length);
        dest.writeString(this.objectid);
        dest.writeInt(this.pagenum);
        dest.writeString(this.pdf);
        dest.writeString(this.status);
        dest.writeString(this.swf);
        dest.writeString(this.thumb);
        // writeStringList also accepts null, and createStringArrayList returns null for it, so a
        // missing cdn list survives the round trip as null.
        dest.writeStringList(this.cdn);
        dest.writeString(this.httpmd);
        dest.writeString(this.httphd);
        dest.writeString(this.thumbnails);
        dest.writeString(this.screenshot);
        dest.writeString(this.size);
        dest.writeString(this.type);
        dest.writeString(this.preview);
    }

    public CloudObject() {
    }

    /**
     * Reads back in writeToParcel's order: crc through thumb, then cdn, httpmd, httphd,
     * thumbnails, screenshot, size, type and preview.
     */
    public CloudObject(Parcel in) {
        this.crc = in.readString();
        this.download = in.readString();
        this.filename = in.readString();
        this.http = in.readString();
        this.length = in.readLong();
        this.objectid = in.readString();
        this.pagenum = in.readInt();
        this.pdf = in.readString();
        this.status = in.readString();
        this.swf = in.readString();
        this.thumb = in.readString();
        // Builds a new ArrayList, so the rebuilt object does not share its list with the object
        // that was written.
        this.cdn = in.createStringArrayList();
        this.httpmd = in.readString();
        this.httphd = in.readString();
        this.thumbnails = in.readString();
        this.screenshot = in.readString();
        this.size = in.readString();
        this.type = in.readString();
        this.preview = in.readString();
    }

    /**
     * Must be public, static, final and named CREATOR for the platform to find it when
     * unparcelling.
     */
    public static final Parcelable.Creator<CloudObject> CREATOR = new Parcelable.Creator<CloudObject>() {
        @Override
        public CloudObject createFromParcel(Parcel source) {
            return new CloudObject(source);
        }

        @Override
        public CloudObject[] newArray(int size) {
            // Returns an array of nulls for the platform to fill.
            return new CloudObject[size];
        }
    };
}
