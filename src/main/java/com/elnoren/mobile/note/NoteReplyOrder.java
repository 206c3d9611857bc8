/*
 * Reply-order type extended with a note cid, which is parcelled after the parent's fields.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicReplyOrder;

public class NoteReplyOrder extends TopicReplyOrder {

    private String cid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public NoteReplyOrder() {
    }

    public static final Parcelable.Creator<NoteReplyOrder> CREATOR = new Parcelable.Creator<NoteReplyOrder>() {
        @Override
        public NoteReplyOrder createFromParcel(Parcel source) {
            return new NoteReplyOrder(source);
        }

        @Override
        public NoteReplyOrder[] newArray(int size) {
            return new NoteReplyOrder[size];
        }
    };

    /**
     * The parent writes first and cid last, and the Parcel constructor reads in the same order.
     * Any new field must go after cid in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.cid);
    }

    public NoteReplyOrder(Parcel in) {
        super(in);
        this.cid = in.readString();
    }

}
