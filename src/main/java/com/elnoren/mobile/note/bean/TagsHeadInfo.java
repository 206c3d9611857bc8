/*
 * Holds a list of ListTagInfo entries with discuss and creator ints, and passes them through a
 * Parcel. writeToParcel writes creator, then the list, then discuss. The Parcel constructor and
 * readFromParcel both read in that order, so all three must change together.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TagsHeadInfo implements Parcelable {

    public int getDiscuss() {
        return discuss;
    }

    public void setDiscuss(int discuss) {
        this.discuss = discuss;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int pCreator) {
        creator = pCreator;
    }

    /**
     * getList and setList read and replace the dataLabelArr field directly, with no copy.
     */
    public List<ListTagInfo> getList() {
        return dataLabelArr;
    }

    public void setList(List<ListTagInfo> pList) {
        dataLabelArr = pList;
    }


    private List<ListTagInfo> dataLabelArr;
    private int discuss;
    private int creator;

    /**
     * Refills an existing instance from a Parcel rather than creating a new one, using the same
     * order as the Parcel constructor.
     */
    public void readFromParcel(Parcel source) {
        creator = source.readInt();
        // createTypedArrayList uses ListTagInfo.CREATOR to rebuild each element and returns null
        // if a null list was written.
        dataLabelArr = source.createTypedArrayList(ListTagInfo.CREATOR);
        discuss = source.readInt();
    }

    public TagsHeadInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.creator);
        dest.writeTypedList(this.dataLabelArr);
        dest.writeInt(this.discuss);
    }

    public TagsHeadInfo(Parcel in) {
        this.creator = in.readInt();
        this.dataLabelArr = in.createTypedArrayList(ListTagInfo.CREATOR);
        this.discuss = in.readInt();
    }

    public static final Parcelable.Creator<TagsHeadInfo> CREATOR = new Parcelable.Creator<TagsHeadInfo>() {
        @Override
        public TagsHeadInfo createFromParcel(Parcel source) {
            return new TagsHeadInfo(source);
        }

        @Override
        public TagsHeadInfo[] newArray(int size) {
            return new TagsHeadInfo[size];
        }
    };
}
