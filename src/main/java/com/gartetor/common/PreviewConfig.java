/*
 * Holds nine int switches for an image viewer, such as editing, showing originals, replacing,
 * deleting and saving. It can travel either as a Parcelable or through Java serialization.
 * writeToParcel and the Parcel constructor both follow declaration order, and toString prints
 * every field.
 */
package com.gartetor.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PreviewConfig implements Parcelable, Serializable {

    /**
     * Like the fields after it, a plain int with no range fixed by the class, so any int value
     * survives a parcel round trip.
     */
    private int edit;
    /**
     * The spaces before the semicolons are only formatting. All nine fields are plain ints and
     * default to 0 until set.
     */
    private int showReview ;
    private int showOpt ;
    private int justShowOriginImg ;
    private int replace ;
    /**
     * The accessors for this field are named getGetOriginSize and setGetOriginSize.
     */
    private int getOriginSize ;
    private int immediatelyEdit;
    /** 1 offers deleting the image in the viewer. */
    private int delete;
    /** 1 offers saving the image in the viewer. */
    private int download;

    public PreviewConfig() {
    }

    public int getEdit() {
        return edit;
    }

    public int getGetOriginSize() {
        return getOriginSize;
    }

    public int getImmediatelyEdit() {
        return immediatelyEdit;
    }

    public int getJustShowOriginImg() {
        return justShowOriginImg;
    }

    public int getReplace() {
        return replace;
    }

    public int getShowOpt() {
        return showOpt;
    }

    public int getShowReview() {
        return showReview;
    }

    public void setEdit(int edit) {
        this.edit = edit;
    }

    public void setGetOriginSize(int getOriginSize) {
        this.getOriginSize = getOriginSize;
    }

    public void setImmediatelyEdit(int immediatelyEdit) {
        this.immediatelyEdit = immediatelyEdit;
    }

    public void setJustShowOriginImg(int justShowOriginImg) {
        this.justShowOriginImg = justShowOriginImg;
    }

    public void setReplace(int replace) {
        this.replace = replace;
    }

    public void setShowOpt(int showOpt) {
        this.showOpt = showOpt;
    }

    public void setShowReview(int showReview) {
        this.showReview = showReview;
    }

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    @Override
    public String toString() {
        // A freshly built instance prints every value as 0, for example "PreviewConfig{edit=0,
        // showReview=0, ...}".
        return "PreviewConfig{" +
                "edit=" + edit +
                ", showReview=" + showReview +
                ", showOpt=" + showOpt +
                ", justShowOriginImg=" + justShowOriginImg +
                ", replace=" + replace +
                ", getOriginSize=" + getOriginSize +
                ", immediatelyEdit=" + immediatelyEdit +
                ", delete=" + delete +
                ", download=" + download +
                '}';
    }

    /**
     * 0 means no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. The Parcel constructor must read the same nine
        // positions, so a new field goes at the same spot in both.
        dest.writeInt(this.edit);
        dest.writeInt(this.showReview);
        dest.writeInt(this.showOpt);
        dest.writeInt(this.justShowOriginImg);
        dest.writeInt(this.replace);
        dest.writeInt(this.getOriginSize);
        dest.writeInt(this.immediatelyEdit);
        dest.writeInt(this.delete);
        dest.writeInt(this.download);
    }

    /**
     * Reads the nine ints back in the order writeToParcel wrote them.
     */
    public PreviewConfig(Parcel in) {
        this.edit = in.readInt();
        this.showReview = in.readInt();
        this.showOpt = in.readInt();
        this.justShowOriginImg = in.readInt();
        this.replace = in.readInt();
        this.getOriginSize = in.readInt();
        this.immediatelyEdit = in.readInt();
        this.delete = in.readInt();
        this.download = in.readInt();
    }

    /**
     * Serialization and parceling are separate paths: this creator rebuilds an instance from a
     * Parcel, while Java serialization ignores it and writes the non-static fields directly.
     */
    public static final Parcelable.Creator<PreviewConfig> CREATOR = new Parcelable.Creator<PreviewConfig>() {
        @Override
        public PreviewConfig createFromParcel(Parcel source) {
            return new PreviewConfig(source);
        }

        @Override
        public PreviewConfig[] newArray(int size) {
            return new PreviewConfig[size];
        }
    };
}
