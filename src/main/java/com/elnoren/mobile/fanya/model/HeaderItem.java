/*
 * Holds one header entry of a teacher course page, a title string and an int icon, and lets it
 * travel between Android components as a Parcelable. writeToParcel and the Parcel constructor move
 * the two fields, and CREATOR rebuilds entries and arrays from a Parcel.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry of a teacher course page's header (课件, 章节, 教学资源, 作业 ...): its title and icon.
 */
public class HeaderItem implements Parcelable {

    private String title;
    private int icon;

    public HeaderItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(icon);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, title and then icon; changing the
     * order of either side alone would mix up the values.
     */
    protected HeaderItem(Parcel in) {
        title = in.readString();
        icon = in.readInt();
    }

    public static final Creator<HeaderItem> CREATOR = new Creator<HeaderItem>() {
        @Override
        public HeaderItem createFromParcel(Parcel in) {
            return new HeaderItem(in);
        }

        @Override
        public HeaderItem[] newArray(int size) {
            return new HeaderItem[size];
        }
    };
}
