/*
 * Holds one selectable class entry (title, subtitle, selection flag and id) and carries it across
 * Android parcels. writeToParcel and the Parcel constructor must handle the four fields in the
 * same order: title, subtitle, select, itemId. If either side changes that order, every later
 * value lands in the wrong field.
 */
package com.elnoren.mobile.fanya.view;

import android.os.Parcel;
import android.os.Parcelable;

public class ClazzItem implements Parcelable {

    private String title;
    private String subtitle;

    private boolean select;

    private String itemId;

    public ClazzItem() {
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        // Parcel has no boolean writer here, so the flag is stored as one byte, 1 for true and 0
        // for false. The reader treats any nonzero byte as true.
        dest.writeByte(this.select ? (byte) 1 : (byte) 0);
        dest.writeString(this.itemId);
    }

    public ClazzItem(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.select = in.readByte() != 0;
        this.itemId = in.readString();
    }

    /**
     * Lets the platform rebuild instances from a parcel. newArray returns an array of the given
     * size with every slot null.
     */
    public static final Parcelable.Creator<ClazzItem> CREATOR = new Parcelable.Creator<ClazzItem>() {
        @Override
        public ClazzItem createFromParcel(Parcel source) {
            return new ClazzItem(source);
        }

        @Override
        public ClazzItem[] newArray(int size) {
            return new ClazzItem[size];
        }
    };
}
