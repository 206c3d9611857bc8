/*
 * Wraps an Attachment for uploading or sending, adding a string id, an int attachment type, an int
 * source and an int upload flag. It can be carried through an Android Parcel, with the Attachment
 * nested inside it. The Attachment is written first with writeParcelable and read first with
 * readParcelable, followed by the four plain fields in the same order.
 */
package com.elnoren.mobile.attachment.bean;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.attachment.Attachment;

/**
 * An attachment waiting to be uploaded or sent: its id, where it comes from, and whether it is up yet.
 */
public class UploadAttachment implements Parcelable {

    private Attachment attachment;
    private int attachmentType;
    private int from;
    private String id;
    private int isUploaded;

    public UploadAttachment() {
    }

    protected UploadAttachment(Parcel in) {
        // Reads the nested Attachment using Attachment's class loader, so the class named in the
        // parcel can be found; null is returned if null was written.
        attachment = in.readParcelable(Attachment.class.getClassLoader());
        attachmentType = in.readInt();
        from = in.readInt();
        id = in.readString();
        isUploaded = in.readInt();
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Held as an int rather than a boolean; the code stores and parcels any value without limiting
     * it to 0 or 1.
     */
    public int getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested object first, then attachmentType, from, id and isUploaded, which is exactly the
        // order the Parcel constructor reads them.
        dest.writeParcelable(attachment, flags);
        dest.writeInt(attachmentType);
        dest.writeInt(from);
        dest.writeString(id);
        dest.writeInt(isUploaded);
    }

    public static final Creator<UploadAttachment> CREATOR = new Creator<UploadAttachment>() {
        @Override
        public UploadAttachment createFromParcel(Parcel in) {
            return new UploadAttachment(in);
        }

        @Override
        public UploadAttachment[] newArray(int size) {
            return new UploadAttachment[size];
        }
    };
}
