/*
 * Carries one resource-list response through Android's Parcel mechanism: an int result code, five
 * lists of channels or folders, and an mcode string, with plain getters and setters. writeToParcel
 * and the Parcel constructor must handle the fields in exactly the same order, because a Parcel is
 * read back in sequence. The static CREATOR is the entry point Android uses to rebuild an instance
 * or an array of them from a Parcel.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ResourceResult implements Parcelable {
    private int result;
    /**
     * The four Resource lists and the ResControl list may each be null, and a null list is written
     * and read back as null rather than as an empty list.
     */
    private List<Resource> customFolderList;//自定义的文件夹
    private List<Resource> topsignChannelList;//置顶
    private List<Resource> fixChannelList;
    private List<Resource> channelList;
    private List<ResControl> cataChannelList;
    private String mcode;

    public ResourceResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is result, customFolder, topsign, fix, channel, cata, mcode; reordering
        // any line without matching the constructor would put the data into the wrong fields, or
        // fail when a list is read with the wrong CREATOR.
        dest.writeInt(this.result);
        dest.writeTypedList(this.customFolderList);
        dest.writeTypedList(this.topsignChannelList);
        dest.writeTypedList(this.fixChannelList);
        dest.writeTypedList(this.channelList);
        // cataChannelList holds ResControl items, so it is read back with ResControl.CREATOR
        // rather than Resource.CREATOR.
        dest.writeTypedList(this.cataChannelList);
        dest.writeString(this.mcode);
    }

    /**
     * Reads fields in the same sequence writeToParcel wrote them; each createTypedArrayList call
     * consumes one list's count and elements before the next begins.
     */
    public ResourceResult(Parcel in) {
        this.result = in.readInt();
        this.customFolderList = in.createTypedArrayList(Resource.CREATOR);
        this.topsignChannelList = in.createTypedArrayList(Resource.CREATOR);
        this.fixChannelList = in.createTypedArrayList(Resource.CREATOR);
        this.channelList = in.createTypedArrayList(Resource.CREATOR);
        this.cataChannelList = in.createTypedArrayList(ResControl.CREATOR);
        this.mcode = in.readString();
    }

    public List<ResControl> getCataChannelList() {
        return cataChannelList;
    }

    public List<Resource> getChannelList() {
        return channelList;
    }

    public List<Resource> getCustomFolderList() {
        return customFolderList;
    }

    public List<Resource> getFixChannelList() {
        return fixChannelList;
    }

    public String getMcode() {
        return mcode;
    }

    public int getResult() {
        return result;
    }

    public List<Resource> getTopsignChannelList() {
        return topsignChannelList;
    }

    public void setCataChannelList(List<ResControl> cataChannelList) {
        this.cataChannelList = cataChannelList;
    }

    public void setChannelList(List<Resource> channelList) {
        this.channelList = channelList;
    }

    public void setCustomFolderList(List<Resource> customFolderList) {
        this.customFolderList = customFolderList;
    }

    public void setFixChannelList(List<Resource> fixChannelList) {
        this.fixChannelList = fixChannelList;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setTopsignChannelList(List<Resource> topsignChannelList) {
        this.topsignChannelList = topsignChannelList;
    }

    /**
     * newArray only allocates an array of null slots; createFromParcel fills one instance through
     * the Parcel constructor.
     */
    public static final Creator<ResourceResult> CREATOR = new Creator<ResourceResult>() {
        @Override
        public ResourceResult createFromParcel(Parcel source) {
            return new ResourceResult(source);
        }

        @Override
        public ResourceResult[] newArray(int size) {
            return new ResourceResult[size];
        }
    };
}
