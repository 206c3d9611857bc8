/*
 * Wraps a single TopicReply so it can be passed through a Parcel. The reply is written with
 * writeParcelable and read back with TopicReply's class loader; a null reply stays null.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicReply;

public class NoteReplyMoreBean implements Parcelable {
    public static final Parcelable.Creator<NoteReplyMoreBean> CREATOR = new Parcelable.Creator<NoteReplyMoreBean>() {
        @Override // android.os.Parcelable.Creator
        public NoteReplyMoreBean createFromParcel(Parcel in) {
            return new NoteReplyMoreBean(in);
        }

        @Override // android.os.Parcelable.Creator
        public NoteReplyMoreBean[] newArray(int size) {
            return new NoteReplyMoreBean[size];
        }
    };
    private TopicReply topicReply;

    public int describeContents() {
        return 0;
    }

    public TopicReply getTopicReply() {
        return this.topicReply;
    }

    public void setTopicReply(TopicReply topicReply) {
        this.topicReply = topicReply;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.topicReply, flags);
    }

    public NoteReplyMoreBean() {
    }

    /**
     * The class loader lets readParcelable locate TopicReply's Creator from the class name stored
     * in the Parcel.
     */
    public NoteReplyMoreBean(Parcel in) {
        this.topicReply = (TopicReply) in.readParcelable(TopicReply.class.getClassLoader());
    }
}
