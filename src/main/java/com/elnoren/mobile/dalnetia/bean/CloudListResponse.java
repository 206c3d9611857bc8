/*
 * Describes one listing of a cloud folder on top of the CloudBaseResponse fields: the current
 * directory, a share count, the entries as DalneTiaFile1 items, the folder's FolderShare and a
 * further code. writeToParcel and the Parcel constructor walk the same sequence, base fields
 * first. A field added or moved must therefore change on both sides at the same position.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CloudListResponse extends CloudBaseResponse implements Parcelable {

    private String curDir;

    private int shareCount;

    private List<DalneTiaFile1> data;

    private FolderShare shareInfo;

    private int newCode;

    public CloudListResponse() {
    }

    public String getCurDir() {
        return curDir;
    }

    public void setCurDir(String curDir) {
        this.curDir = curDir;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public List<DalneTiaFile1> getData() {
        return data;
    }

    public void setData(List<DalneTiaFile1> data) {
        this.data = data;
    }

    public FolderShare getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(FolderShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    public int getNewCode() {
        return newCode;
    }

    public void setNewCode(int newCode) {
        this.newCode = newCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.curDir);
        dest.writeInt(this.shareCount);
        // writeTypedList writes the list length, then each element's own fields with no class name
        // in front. A null list is written as length -1, and createTypedArrayList then returns
        // null rather than an empty list.
        dest.writeTypedList(this.data);
        dest.writeParcelable(this.shareInfo, flags);
        dest.writeInt(this.newCode);
    }

    public CloudListResponse(Parcel in) {
        super(in);
        this.curDir = in.readString();
        this.shareCount = in.readInt();
        // Uses DalneTiaFile1.CREATOR directly, so no class loader lookup is needed for the list
        // items.
        this.data = in.createTypedArrayList(DalneTiaFile1.CREATOR);
        // This read starts where the last list element ended. A DalneTiaFile1 that reads fewer or
        // more bytes than it wrote would therefore corrupt shareInfo and newCode here.
        this.shareInfo = in.readParcelable(FolderShare.class.getClassLoader());
        this.newCode = in.readInt();
    }

    public static final Creator<CloudListResponse> CREATOR = new Creator<CloudListResponse>() {
        @Override
        public CloudListResponse createFromParcel(Parcel source) {
            return new CloudListResponse(source);
        }

        @Override
        public CloudListResponse[] newArray(int size) {
            return new CloudListResponse[size];
        }
    };
}
