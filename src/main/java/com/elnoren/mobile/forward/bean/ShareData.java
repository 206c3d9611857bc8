/*
 * Parcelable record of what is being shared: a type code, two data ids, two URLs and two source
 * ids. It moves between components through a Parcel. writeToParcel and the Parcel constructor
 * handle the seven fields in one fixed order, int type first and then the six strings. A field
 * added to one side must be added at the same position on the other.
 */
package com.elnoren.mobile.forward.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareData implements Parcelable {

    /**
     * Type codes for the type field. The values are not consecutive, and these are plain statics,
     * not final constants.
     */
    public static int TYPE_TOPIC = 2;
    public static int TYPE_NOTE = 3;
    public static int TYPE_NOTICE = 4;
    public static int TYPE_GROUP = 6;
    public static int TYPE_SUBJECT = 7;
    /**
     * Holds one of the TYPE_ codes above; nothing here checks the value.
     */
    public int type;
    public String dataId;
    public String dataId2;
    public String url;
    public String shareUrl;
    public String sourcePuid;
    public String sourceUid;

    public ShareData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: type, dataId, dataId2, url,
     * shareUrl, sourcePuid, sourceUid. Any string may come back null if it was null when written.
     */
    public ShareData(Parcel in) {
        type = in.readInt();
        dataId = in.readString();
        dataId2 = in.readString();
        url = in.readString();
        shareUrl = in.readString();
        sourcePuid = in.readString();
        sourceUid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDataId() {
        return dataId;
    }

    public String getDataId2() {
        return dataId2;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSourcePuid() {
        return sourcePuid;
    }

    public String getSourceUid() {
        return sourceUid;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDataId2(String dataId2) {
        this.dataId2 = dataId2;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSourcePuid(String sourcePuid) {
        this.sourcePuid = sourcePuid;
    }

    public void setSourceUid(String sourceUid) {
        this.sourceUid = sourceUid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(dataId);
        dest.writeString(dataId2);
        dest.writeString(url);
        dest.writeString(shareUrl);
        dest.writeString(sourcePuid);
        dest.writeString(sourceUid);
    }

    /**
     * Android uses this creator to rebuild ShareData objects and arrays from a Parcel.
     */
    public static final Creator<ShareData> CREATOR = new Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel in) {
            return new ShareData(in);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };
}
