/*
 * Holds one entry of the emoji panel so it can be passed between screens in a Parcel. Entries are
 * filled through the setters. writeToParcel and the Parcel constructor move the four fields in one
 * fixed order.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An expression (emoji) of the chat panel: its drawable, its name and what it says.
 */
public class ExpressionInfo implements Parcelable {

    private String description;
    private int itemResId;
    private int resId;
    private String resName;

    /**
     * Empty constructor for building an entry with the setters; unset ints stay 0 and unset
     * strings stay null.
     */
    public ExpressionInfo() {
    }

    /**
     * Reads description, itemResId, resId and resName in exactly the order writeToParcel writes
     * them; adding a field means adding it at the same place in both.
     */
    protected ExpressionInfo(Parcel in) {
        description = in.readString();
        itemResId = in.readInt();
        resId = in.readInt();
        resName = in.readString();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getItemResId() {
        return itemResId;
    }

    public void setItemResId(int itemResId) {
        this.itemResId = itemResId;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        dest.writeInt(itemResId);
        dest.writeInt(resId);
        dest.writeString(resName);
    }

    /**
     * Android rebuilds the object through this CREATOR; newArray returns an array whose slots are
     * all null.
     */
    public static final Creator<ExpressionInfo> CREATOR = new Creator<ExpressionInfo>() {
        @Override
        public ExpressionInfo createFromParcel(Parcel in) {
            return new ExpressionInfo(in);
        }

        @Override
        public ExpressionInfo[] newArray(int size) {
            return new ExpressionInfo[size];
        }
    };
}
