/*
 * Parcelable model pairing a Resource with its FolderInfo, a nested list of child folders and two
 * counters. writeToParcel and the Parcel constructor must keep the same field order (resource,
 * folderInfo, subList, messageCount, resourceCount), since a Parcel is read back by position.
 * CREATOR lets Android and the typed-list calls rebuild instances, including each nested subList.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Folder implements Parcelable {
    private Resource resource;
    private FolderInfo folderInfo;
    private List<Folder> subList;
    private int messageCount;
    private int resourceCount;

    public Folder() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public Resource getResource() {
        return resource;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public List<Folder> getSubList() {
        return subList;
    }

    public void setFolderInfo(FolderInfo folderInfo) {
        this.folderInfo = folderInfo;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }

    public void setSubList(List<Folder> folderList) {
        this.subList = folderList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.resource, flags);
        dest.writeParcelable(this.folderInfo, flags);
        // Each child folder is written by its own writeToParcel, so a tree is flattened
        // depth-first; a null list is written as a marker and read back as null.
        dest.writeTypedList(this.subList);
        dest.writeInt(this.messageCount);
        dest.writeInt(this.resourceCount);
    }

    public Folder(Parcel in) {
        this.resource = in.readParcelable(Resource.class.getClassLoader());
        this.folderInfo = in.readParcelable(FolderInfo.class.getClassLoader());
        // Uses Folder.CREATOR to rebuild each child, matching writeTypedList above.
        this.subList = in.createTypedArrayList(Folder.CREATOR);
        this.messageCount = in.readInt();
        this.resourceCount = in.readInt();
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel source) {
            return new Folder(source);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}
