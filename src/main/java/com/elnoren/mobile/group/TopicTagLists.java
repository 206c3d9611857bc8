/*
 * Wraps a list of TopicTagsInfo as one Parcelable so the whole list can travel in an Intent or
 * Bundle. The list is written with writeTypedList and rebuilt with createTypedArrayList using
 * TopicTagsInfo.CREATOR, so both sides depend on that element type. readFromParcel and the Parcel
 * constructor read the same layout.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopicTagLists implements Parcelable {
    private List<TopicTagsInfo> list;

    public TopicTagLists() {
    }

    public List<TopicTagsInfo> getList() {
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel source) {
        // Replaces the field with a newly built list rather than filling the existing one.
        list = source.createTypedArrayList(TopicTagsInfo.CREATOR);
    }

    public void setList(List<TopicTagsInfo> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a null marker and comes back as null, not as an empty list.
        dest.writeTypedList(list);
    }

    public static final Parcelable.Creator<TopicTagLists> CREATOR = new Parcelable.Creator<TopicTagLists>() {
        @Override
        public TopicTagLists createFromParcel(Parcel source) {
            return new TopicTagLists(source);
        }

        @Override
        public TopicTagLists[] newArray(int size) {
            return new TopicTagLists[size];
        }
    };

    /**
     * Called by CREATOR.createFromParcel.
     */
    public TopicTagLists(Parcel source) {
        list = source.createTypedArrayList(TopicTagsInfo.CREATOR);
    }
}
