/*
 * Holds one category option: an int icon value, a group id, a title and an option id, with
 * getters, setters and Parcelable support. After the no-arg constructor the ints are 0 and the
 * title is null.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分类选项
 */
public class CategoryOption implements Parcelable {
    /**
     * 图标资源
     */
    private int icon;
    /**
     * 分组id
     */
    private int groupId;
    /**
     * 标题
     */
    private String title;
    /**
     * 选项id
     */
    private int optionId;


    @Override
    public int describeContents() {
        return 0;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getIcon() {
        return icon;
    }

    public int getOptionId() {
        return optionId;
    }

    public String getTitle() {
        return title;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public CategoryOption() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is optionId, title, icon, groupId, which differs from the field
        // declaration order. The Parcel constructor follows this write order, not the
        // declarations.
        dest.writeInt(this.optionId);
        dest.writeString(this.title);
        dest.writeInt(this.icon);
        dest.writeInt(this.groupId);
    }

    /**
     * Reads must stay in step with writeToParcel. Swapping the icon and groupId reads would
     * exchange the two values with no error, because both are ints.
     */
    public CategoryOption(Parcel in) {
        this.optionId = in.readInt();
        this.title = in.readString();
        this.icon = in.readInt();
        this.groupId = in.readInt();
    }

    public static final Parcelable.Creator<CategoryOption> CREATOR = new Creator<CategoryOption>() {
        @Override
        public CategoryOption createFromParcel(Parcel source) {
            return new CategoryOption(source);
        }

        @Override
        public CategoryOption[] newArray(int size) {
            return new CategoryOption[size];
        }
    };
}
