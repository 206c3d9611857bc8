/*
 * Bundles a unit id and name with a fold flag and a list of HeaderItem children, and copies all
 * four through an Android Parcel. The boolean travels as a single byte. The children are written
 * as a typed list and rebuilt through HeaderItem.CREATOR.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.fanya.model.HeaderItem;

import java.util.List;

public class CourseUnit implements Parcelable{

   private String unitId;
    private String unitName;
    /**
     * False after either constructor. Only setFold or the Parcel constructor changes it.
     */
    private boolean isFold;
    private List<HeaderItem> childList;

    public CourseUnit(String unitId, String unitName) {
        this.unitId = unitId;
        this.unitName = unitName;
    }

    public List<HeaderItem> getChildList() {
        return childList;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public boolean isFold() {
        return isFold;
    }

    public void setChildList(List<HeaderItem> childList) {
        this.childList = childList;
    }

    public void setFold(boolean fold) {
        isFold = fold;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.unitId);
        dest.writeString(this.unitName);
        // True is written as 1 and false as 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.isFold ? (byte) 1 : (byte) 0);
        // Each child is written through its own writeToParcel. A null list is stored as a marker
        // and read back as null.
        dest.writeTypedList(this.childList);
    }

    /**
     * Leaves every field null or false. The two-argument constructor also leaves childList null,
     * so getChildList returns null until setChildList is called.
     */
    public CourseUnit() {
    }

    public CourseUnit(Parcel in) {
        this.unitId = in.readString();
        this.unitName = in.readString();
        this.isFold = in.readByte() != 0;
        this.childList = in.createTypedArrayList(HeaderItem.CREATOR);
    }

    public static final Creator<CourseUnit> CREATOR = new Creator<CourseUnit>() {
        @Override
        public CourseUnit createFromParcel(Parcel source) {
            return new CourseUnit(source);
        }

        @Override
        public CourseUnit[] newArray(int size) {
            return new CourseUnit[size];
        }
    };
}
