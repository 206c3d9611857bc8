/*
 * Groups a preview name, an object id, a resource id, a fid and two int fields, needLoadUrl and
 * isMirror, into a Parcelable bean. writeToParcel and the Parcel constructor handle the six fields
 * in one order, with strings and ints interleaved, so both must change together.
 */
package com.gartetor.common;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageObject implements Parcelable {

    private String previewName;
    /**
     * Kept as an int rather than a boolean and parceled with writeInt, so any int value
     * round-trips unchanged.
     */
    private int needLoadUrl;
    private String objectId;
    private String resId;
    private int isMirror;
    private String fid;


    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public ImageObject() {
    }

    public String getPreviewName() {
        return previewName;
    }

    public void setPreviewName(String previewName) {
        this.previewName = previewName;
    }

    public int getNeedLoadUrl() {
        return needLoadUrl;
    }

    public void setNeedLoadUrl(int needLoadUrl) {
        this.needLoadUrl = needLoadUrl;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.previewName);
        dest.writeInt(this.needLoadUrl);
        dest.writeString(this.objectId);
        dest.writeString(this.resId);
        dest.writeInt(this.isMirror);
        dest.writeString(this.fid);
    }

    /**
     * Reads in exactly the order writeToParcel writes: previewName, needLoadUrl, objectId, resId,
     * isMirror, fid. If two reads are swapped, for example an int read where a string was written,
     * every following field is misread.
     */
    public ImageObject(Parcel in) {
        this.previewName = in.readString();
        this.needLoadUrl = in.readInt();
        this.objectId = in.readString();
        this.resId = in.readString();
        this.isMirror = in.readInt();
        this.fid = in.readString();
    }

    public static final Creator<ImageObject> CREATOR = new Creator<ImageObject>() {
        @Override
        public ImageObject createFromParcel(Parcel source) {
            return new ImageObject(source);
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };
}
