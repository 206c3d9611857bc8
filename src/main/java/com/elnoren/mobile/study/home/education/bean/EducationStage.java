/*
 * A category node with an id, a name and a list of child nodes of the same type, so it can form a
 * tree of any depth. It is parcelled recursively: `writeToParcel` writes id, name, then the child
 * list, and the `Parcel` constructor reads them back in that order. The stage view model uses
 * top-level nodes as headers and turns their direct children into selectable entries.
 */
package com.elnoren.mobile.study.home.education.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EducationStage implements Parcelable {
    private String cateId;
    private String cateName;
    private List<EducationStage> child;

    public EducationStage(Parcel in) {
        this.cateId = in.readString();
        this.cateName = in.readString();
        // Children are rebuilt through this class's own `CREATOR`, so nesting recurses to whatever
        // depth was written. A null child list is written as -1 by `writeTypedList` and comes back
        // as null.
        this.child = in.createTypedArrayList(EducationStage.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCateId() {
        return cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public List<EducationStage> getChild() {
        return child;
    }

    public void setCateId(String cateId) {
        this.cateId = cateId;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setChild(List<EducationStage> child) {
        this.child = child;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cateId);
        dest.writeString(this.cateName);
        dest.writeTypedList(this.child);
    }

    /**
     * Android uses this creator to rebuild stages, including each nested child, when unparcelling.
     */
    public static final Parcelable.Creator<EducationStage> CREATOR = new Parcelable.Creator<EducationStage>() {
        @Override
        public EducationStage createFromParcel(Parcel source) {
            return new EducationStage(source);
        }

        @Override
        public EducationStage[] newArray(int size) {
            return new EducationStage[size];
        }
    };
}
