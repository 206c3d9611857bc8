/*
 * Wraps a list of Attachment so that it can cross a Parcel as a single value. writeToParcel and
 * the Parcel constructor must use matching typed-list calls, otherwise the read would get out of
 * step with the write.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

public class AttachmentList implements Parcelable {

    private List<Attachment> attachmentList;

    public AttachmentList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AttachmentList> CREATOR = new Creator<AttachmentList>() {
        @Override
        public AttachmentList createFromParcel(Parcel source) {
            return new AttachmentList(source);
        }

        @Override
        public AttachmentList[] newArray(int size) {
            return new AttachmentList[size];
        }
    };

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a null marker, and createTypedArrayList reads that marker back
        // as null.
        dest.writeTypedList(this.attachmentList);
    }

    public AttachmentList(Parcel in) {
        this.attachmentList = in.createTypedArrayList(Attachment.CREATOR);
    }
}
