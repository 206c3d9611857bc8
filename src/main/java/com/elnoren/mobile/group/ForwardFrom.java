/*
 * Holds where a forwarded item came from: a source type, its own type, a list of Attachment
 * objects and three source ids kept as strings. The Parcel constructor and writeToParcel handle
 * the six fields in declaration order. The attachment list uses the typed-list pair, so each
 * Attachment is rebuilt through its own CREATOR.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

public class ForwardFrom implements Parcelable {
    private int source_type;
    private int type;
    private ArrayList<Attachment> attachment;
    private String source_circles;
    private String source_topicId;
    private String source_createrId;

    public ForwardFrom() {
    }

    public ForwardFrom(Parcel in) {
        source_type = in.readInt();
        type = in.readInt();
        // createTypedArrayList must pair with writeTypedList below. It calls Attachment.CREATOR
        // for each element instead of reading stored class names, so every element must be an
        // Attachment.
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        source_circles = in.readString();
        source_topicId = in.readString();
        source_createrId = in.readString();
    }

    public static final Creator<ForwardFrom> CREATOR = new Creator<ForwardFrom>() {
        @Override
        public ForwardFrom createFromParcel(Parcel in) {
            return new ForwardFrom(in);
        }

        @Override
        public ForwardFrom[] newArray(int size) {
            return new ForwardFrom[size];
        }
    };

    /**
     * Returns the live list, so any edit the caller makes changes this object.
     */
    public ArrayList<Attachment> getAttachment() {
        return attachment;
    }

    public String getSource_circles() {
        return source_circles;
    }

    public String getSource_createrId() {
        return source_createrId;
    }

    public String getSource_topicId() {
        return source_topicId;
    }

    public int getSource_type() {
        return source_type;
    }

    public int getType() {
        return type;
    }

    public void setAttachment(ArrayList<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setSource_circles(String source_circles) {
        this.source_circles = source_circles;
    }

    public void setSource_createrId(String source_createrId) {
        this.source_createrId = source_createrId;
    }

    public void setSource_topicId(String source_topicId) {
        this.source_topicId = source_topicId;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(source_type);
        dest.writeInt(type);
        // The typed list is written between type and source_circles, which matches the position
        // the constructor reads it from.
        dest.writeTypedList(attachment);
        dest.writeString(source_circles);
        dest.writeString(source_topicId);
        dest.writeString(source_createrId);
    }
}
