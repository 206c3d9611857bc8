/*
 * Holds one bottom-sheet entry: its id, title, icon, left and right values, text color and option
 * string, carried between components through Parcel. writeToParcel and the Parcel constructor
 * handle the seven fields in the same order, and CREATOR uses that constructor to rebuild items
 * from a Parcel.
 */
package com.elnoren.mobile.common.view;

import android.os.Parcel;
import android.os.Parcelable;

public class BottomItem implements Parcelable {
    private int id;
    private String title;

    private int icon;
    /**
     * left, right and textColor start at -1 for items built with the no-argument or title
     * constructors, while id and icon start at 0.
     */
    private int left = -1;
    private int right = -1;
    private int textColor = -1;
    private String option;
    @Override
    public int describeContents() {
        return 0;
    }

    public BottomItem() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.icon);
        dest.writeInt(this.left);
        dest.writeInt(this.right);
        dest.writeInt(this.textColor);
        dest.writeString(this.option);
    }

    public BottomItem(String title) {
        this.title = title;
    }

    public BottomItem(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.icon = in.readInt();
        this.left = in.readInt();
        this.right = in.readInt();
        this.textColor = in.readInt();
        this.option = in.readString();
    }

    /**
     * Parcelable requires this so that Bundle and Intent can recreate items. newArray only
     * allocates an array filled with nulls.
     */
    public static final Creator<BottomItem> CREATOR = new Creator<BottomItem>() {
        @Override
        public BottomItem createFromParcel(Parcel in) {
            return new BottomItem(in);
        }

        @Override
        public BottomItem[] newArray(int size) {
            return new BottomItem[size];
        }
    };

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getLeft() {
        return left;
    }

    public String getOption() {
        return option;
    }

    public int getRight() {
        return right;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
