/*
 * Pairs one attachment with a list of integer times and carries both through a Parcel. The
 * attachment goes in as a nested Parcelable and the times as a generic list, and the Parcel
 * constructor reads them back in that same order.
 */
package com.elnoren.mobile.editor.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

public class PlayVoiceAttachment implements Parcelable {

    private Attachment attachment;
    private ArrayList<Integer> times;

    public PlayVoiceAttachment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public ArrayList<Integer> getTimes() {
        return times;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setTimes(ArrayList<Integer> times) {
        this.times = times;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name, so the reader must supply a class loader that
        // can find Attachment.
        dest.writeParcelable(this.attachment, flags);
        // writeList tags each Integer with its type; readArrayList below rebuilds them using
        // Integer's class loader.
        dest.writeList(this.times);
    }

    public PlayVoiceAttachment(Parcel in) {
        this.attachment = in.readParcelable(Attachment.class.getClassLoader());
        this.times = in.readArrayList(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<PlayVoiceAttachment> CREATOR = new Parcelable.Creator<PlayVoiceAttachment>() {
        @Override
        public PlayVoiceAttachment createFromParcel(Parcel source) {
            return new PlayVoiceAttachment(source);
        }

        @Override
        public PlayVoiceAttachment[] newArray(int size) {
            return new PlayVoiceAttachment[size];
        }
    };
}
