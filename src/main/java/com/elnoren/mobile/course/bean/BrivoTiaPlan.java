/*
 * Holds one plan entry as seven nullable strings that can be compared, hashed, printed and passed
 * in a Parcel. equals and hashCode use all seven fields, so two instances with the same values,
 * including matching nulls, are equal and hash alike. The Parcel constructor rebuilds an instance
 * by reading the strings in the order writeToParcel writes them.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 班级每组方案数据
 */
public class BrivoTiaPlan implements Parcelable {

    /**
     * Parcel calls createFromParcel to rebuild an instance through the Parcel constructor, and
     * newArray to allocate a typed array of the given size whose entries start as null.
     */
    public static final Creator<BrivoTiaPlan> CREATOR = new Creator<BrivoTiaPlan>() {
        @Override
        public BrivoTiaPlan createFromParcel(Parcel in) {
            return new BrivoTiaPlan(in);
        }

        @Override
        public BrivoTiaPlan[] newArray(int size) {
            return new BrivoTiaPlan[size];
        }
    };

    private String copyGroupPlan;
    private String cancelDefaultPlan;
    private String deleteGroupPlan;
    private String groupPlanName;
    private String groupPlanId;
    private String defaultPlan;
    private String renameGroupPlan;


    /**
     * Leaves all seven fields null until the setters fill them.
     */
    public BrivoTiaPlan() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class comparison, so a subclass instance holding the same
        // seven values compares equal.
        if (!(o instanceof BrivoTiaPlan)) return false;
        BrivoTiaPlan that = (BrivoTiaPlan) o;
        // Objects.equals treats two nulls as equal and a null against a non-null as different.
        return Objects.equals(copyGroupPlan, that.copyGroupPlan) &&
                Objects.equals(cancelDefaultPlan, that.cancelDefaultPlan) &&
                Objects.equals(deleteGroupPlan, that.deleteGroupPlan) &&
                Objects.equals(groupPlanName, that.groupPlanName) &&
                Objects.equals(groupPlanId, that.groupPlanId) &&
                Objects.equals(defaultPlan, that.defaultPlan) &&
                Objects.equals(renameGroupPlan, that.renameGroupPlan);
    }

    public String getCancelDefaultPlan() {
        return cancelDefaultPlan;
    }

    public String getCopyGroupPlan() {
        return copyGroupPlan;
    }

    public String getDefaultPlan() {
        return defaultPlan;
    }

    public String getDeleteGroupPlan() {
        return deleteGroupPlan;
    }

    public String getGroupPlanId() {
        return groupPlanId;
    }

    public String getGroupPlanName() {
        return groupPlanName;
    }

    public String getRenameGroupPlan() {
        return renameGroupPlan;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal plans always produce equal hash
        // codes.
        return Objects.hash(copyGroupPlan, cancelDefaultPlan, deleteGroupPlan, groupPlanName, groupPlanId, defaultPlan, renameGroupPlan);
    }

    public void setCancelDefaultPlan(String cancelDefaultPlan) {
        this.cancelDefaultPlan = cancelDefaultPlan;
    }

    public void setCopyGroupPlan(String copyGroupPlan) {
        this.copyGroupPlan = copyGroupPlan;
    }

    public void setDefaultPlan(String defaultPlan) {
        this.defaultPlan = defaultPlan;
    }

    public void setDeleteGroupPlan(String deleteGroupPlan) {
        this.deleteGroupPlan = deleteGroupPlan;
    }

    public void setGroupPlanId(String groupPlanId) {
        this.groupPlanId = groupPlanId;
    }

    public void setGroupPlanName(String groupPlanName) {
        this.groupPlanName = groupPlanName;
    }

    public void setRenameGroupPlan(String renameGroupPlan) {
        this.renameGroupPlan = renameGroupPlan;
    }

    @Override
    public String toString() {
        // Prints every field; a null field appears as the word null inside the quotes.
        return "BrivoTiaPlan{" +
                "copyGroupPlan='" + copyGroupPlan + '\'' +
                ", cancelDefaultPlan='" + cancelDefaultPlan + '\'' +
                ", deleteGroupPlan='" + deleteGroupPlan + '\'' +
                ", groupPlanName='" + groupPlanName + '\'' +
                ", groupPlanId='" + groupPlanId + '\'' +
                ", defaultPlan='" + defaultPlan + '\'' +
                ", renameGroupPlan='" + renameGroupPlan + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled content holds no file descriptors.
        return 0;
    }

    /**
     * Writes fields in a fixed order that BrivoTiaPlan(Parcel) reads back in the same order; add
     * or reorder fields in both places together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.copyGroupPlan);
        dest.writeString(this.cancelDefaultPlan);
        dest.writeString(this.deleteGroupPlan);
        dest.writeString(this.groupPlanName);
        dest.writeString(this.groupPlanId);
        dest.writeString(this.defaultPlan);
        dest.writeString(this.renameGroupPlan);
    }

    public BrivoTiaPlan(Parcel in) {
        // Each readString pairs with the writeString at the same position in writeToParcel, and a
        // null that was written comes back as null.
        this.copyGroupPlan = in.readString();
        this.cancelDefaultPlan = in.readString();
        this.deleteGroupPlan = in.readString();
        this.groupPlanName = in.readString();
        this.groupPlanId = in.readString();
        this.defaultPlan = in.readString();
        this.renameGroupPlan = in.readString();
    }
}
