/*
 * Carries a list of TopicVideoTagInfo across a Parcel: writeToParcel writes the typed list, and
 * the Parcel constructor, reached through CREATOR, rebuilds it with the element type's CREATOR.
 */
package com.elnoren.mobile.group.branch;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicVideoTagInfo;

import java.util.List;

public class TopicVideoTagList implements Parcelable {

    private List<TopicVideoTagInfo> list;

    public TopicVideoTagList(){

    }

    public TopicVideoTagList(Parcel in) {
        list = in.createTypedArrayList(TopicVideoTagInfo.CREATOR);
    }

    public static final Creator<TopicVideoTagList> CREATOR = new Creator<TopicVideoTagList>() {
        @Override
        public TopicVideoTagList createFromParcel(Parcel in) {
            return new TopicVideoTagList(in);
        }

        @Override
        public TopicVideoTagList[] newArray(int size) {
            return new TopicVideoTagList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public List<TopicVideoTagInfo> getList() {
        return list;
    }

    public void setList(List<TopicVideoTagInfo> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Must stay in step with createTypedArrayList in the Parcel constructor, since the two
        // read and write the same single field in the same form.
        parcel.writeTypedList(list);
    }
}
