/*
 * Holds one row of a course weight list: an int row type, an optional FlagConfig and an optional
 * WeightItem. It flattens them into a Parcel so the row can move between Android components.
 * writeToParcel and the Parcel constructor must handle the values in the same order: int,
 * FlagConfig, WeightItem.
 */
package com.elnoren.mobile.fanya.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课程任务权重配置实体
 */
public class CourseWeightItem implements Parcelable {

    /**
     * The framework finds this field by its name and rebuilds a row through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CourseWeightItem> CREATOR = new Parcelable.Creator<CourseWeightItem>() {
        @Override
        public CourseWeightItem createFromParcel(Parcel source) {
            return new CourseWeightItem(source);
        }

        @Override
        public CourseWeightItem[] newArray(int size) {
            return new CourseWeightItem[size];
        }
    };
    /*列表项类型*/
    private int itemType;
    /*字段配置*/
    private FlagConfig flagConfig;
    /*条目详情*/
    private WeightItem weightItem;

    public CourseWeightItem() {
    }

    public FlagConfig getFlagConfig() {
        return flagConfig;
    }

    public void setFlagConfig(FlagConfig flagConfig) {
        this.flagConfig = flagConfig;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public WeightItem getWeightItem() {
        return weightItem;
    }

    public void setWeightItem(WeightItem weightItem) {
        this.weightItem = weightItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemType);
        // A null nested object is written as a null marker and read back as null, so a row without
        // a setting or an entry survives the round trip.
        dest.writeParcelable(this.flagConfig, flags);
        dest.writeParcelable(this.weightItem, flags);
    }

    public CourseWeightItem(Parcel in) {
        this.itemType = in.readInt();
        this.flagConfig = in.readParcelable(FlagConfig.class.getClassLoader());
        this.weightItem = in.readParcelable(WeightItem.class.getClassLoader());
    }
}
