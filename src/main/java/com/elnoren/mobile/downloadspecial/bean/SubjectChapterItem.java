/*
 * A Parcelable pair of a layer number and a Resource, written and read in that order, with CREATOR
 * rebuilding instances from a Parcel.
 */
package com.elnoren.mobile.downloadspecial.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

public class SubjectChapterItem implements Parcelable {

    private int layer;

    private Resource resource;

    public SubjectChapterItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.layer);
        // Writes the Resource with its class name, so a null resource stays null on the other side
        // and a non-null one must be Parcelable.
        dest.writeParcelable(this.resource, flags);
    }

    public SubjectChapterItem(Parcel in) {
        this.layer = in.readInt();
        // Uses Resource's class loader so the framework can find the concrete Parcelable class
        // named in the stream.
        this.resource = in.readParcelable(Resource.class.getClassLoader());
    }

    public static final Creator<SubjectChapterItem> CREATOR = new Creator<SubjectChapterItem>() {
        @Override
        public SubjectChapterItem createFromParcel(Parcel source) {
            return new SubjectChapterItem(source);
        }

        @Override
        public SubjectChapterItem[] newArray(int size) {
            return new SubjectChapterItem[size];
        }
    };

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
