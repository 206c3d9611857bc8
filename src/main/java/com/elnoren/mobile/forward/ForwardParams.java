/*
 * Carries a forward request's source type, mode, source data and attachments between Android
 * components as a Parcelable. The getters and setters only store values, and the parcel methods
 * write and read the four fields in one fixed order.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

public class ForwardParams implements Parcelable {

    private int sourceType;
    private int forwardMode;
    private SourceData sourceData;
    private List<Attachment> attachmentList;

    public ForwardParams() {
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public int getForwardMode() {
        return forwardMode;
    }

    public SourceData getSourceData() {
        return sourceData;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public void setForwardMode(int forwardMode) {
        this.forwardMode = forwardMode;
    }

    public void setSourceData(SourceData sourceData) {
        this.sourceData = sourceData;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly, since a parcel holds no field
        // names. A null attachment list is written as a -1 count and read back as null.
        dest.writeInt(this.sourceType);
        dest.writeInt(this.forwardMode);
        dest.writeParcelable(this.sourceData, flags);
        dest.writeTypedList(attachmentList);
    }

    public ForwardParams(Parcel in) {
        this.sourceType = in.readInt();
        this.forwardMode = in.readInt();
        // SourceData's class loader lets readParcelable find the concrete class when the parcel is
        // read.
        this.sourceData = in.readParcelable(SourceData.class.getClassLoader());
        this.attachmentList = in.createTypedArrayList(Attachment.CREATOR);
    }

    /**
     * Parcel uses CREATOR to rebuild ForwardParams, for example through readParcelable or intent
     * extras.
     */
    public static final Creator<ForwardParams> CREATOR = new Creator<ForwardParams>() {
        @Override
        public ForwardParams createFromParcel(Parcel source) {
            return new ForwardParams(source);
        }

        @Override
        public ForwardParams[] newArray(int size) {
            return new ForwardParams[size];
        }
    };
}
