/*
 * Represents a topic folder in a circle: an int circleId, a folder uuid, a name and the nested
 * AttGroup it belongs to, made Parcelable for passing between components. writeToParcel and the
 * Parcel constructor handle the fields in declaration order, with the group last.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttGroup;

// 文件夹
public class AttTopicFolder implements Parcelable {
    private int circleId;
    private String folder_uuid;
    private String name;
    private AttGroup groupInfo;

    public AttTopicFolder() {
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public int getCircleId() {
        return circleId;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public AttGroup getGroupInfo() {
        return groupInfo;
    }

    public String getName() {
        return name;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public void setGroupInfo(AttGroup groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.circleId);
        dest.writeString(this.folder_uuid);
        dest.writeString(this.name);
        // Written last, so any field added after it must also be read after the group in the
        // constructor.
        dest.writeParcelable(this.groupInfo, flags);
    }

    public static final Creator<AttTopicFolder> CREATOR = new Creator<AttTopicFolder>() {
        @Override
        public AttTopicFolder createFromParcel(Parcel source) {
            return new AttTopicFolder(source);
        }

        @Override
        public AttTopicFolder[] newArray(int size) {
            return new AttTopicFolder[size];
        }
    };

    public AttTopicFolder(Parcel in) {
        this.circleId = in.readInt();
        this.folder_uuid = in.readString();
        this.name = in.readString();
        // Reading with the AttGroup loader lets the recorded class name resolve. A group written
        // as null stays null.
        this.groupInfo = in.readParcelable(AttGroup.class.getClassLoader());
    }
}
