/*
 * Bundles a list of department records with their unit, a last-update time, an mcode string and a
 * DeptPh value, as one Parcelable response. Each ContactsDepartmentInfo in the list is written
 * with its own layout. The unit and the DeptPh value are written with their class names so they
 * can be rebuilt by type. readFromParcel and the Parcel constructor both decode the same layout,
 * which lets an existing instance be refilled or a new one be built.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.to.DeptPh;
import com.gartetor.to.DeptUnit;

import java.util.List;

public class ListContactsDepartmentInfo implements Parcelable {
    private List<ContactsDepartmentInfo> depts;
    private DeptUnit unit;
    private long lastUpdateTime;
    private String mcode;
    private DeptPh ph;

    public List<ContactsDepartmentInfo> getDepts() {
        return depts;
    }

    public void setDepts(List<ContactsDepartmentInfo> pDepts) {
        this.depts = pDepts;
    }

    public DeptUnit getUnit() {
        return unit;
    }

    public void setUnit(DeptUnit pUnit) {
        this.unit = pUnit;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getMcode() {
        return mcode;
    }

    public void setMcode(String pMcode) {
        this.mcode = pMcode;
    }

    public DeptPh getPh() {
        return ph;
    }

    public void setPh(DeptPh pPh) {
        this.ph = pPh;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is depts, unit, lastUpdateTime, mcode, ph. readFromParcel and the Parcel
        // constructor each repeat it, so all three must change together.
        dest.writeTypedList(this.depts);
        dest.writeParcelable(this.unit, flags);
        dest.writeLong(this.lastUpdateTime);
        dest.writeString(this.mcode);
        dest.writeParcelable(this.ph, flags);
    }

    public ListContactsDepartmentInfo() {
    }

    /**
     * Overwrites every field of this instance from the parcel, including setting depts to null
     * when a null list was written.
     */
    public void readFromParcel(Parcel source) {
        // The list elements carry no class name, so the element type is fixed by
        // ContactsDepartmentInfo.CREATOR.
        this.depts = source.createTypedArrayList(ContactsDepartmentInfo.CREATOR);
        this.unit = source.readParcelable(DeptUnit.class.getClassLoader());
        this.lastUpdateTime = source.readLong();
        this.mcode = source.readString();
        this.ph = source.readParcelable(DeptPh.class.getClassLoader());
    }

    public ListContactsDepartmentInfo(Parcel in) {
        this.depts = in.createTypedArrayList(ContactsDepartmentInfo.CREATOR);
        this.unit = in.readParcelable(DeptUnit.class.getClassLoader());
        this.lastUpdateTime = in.readLong();
        this.mcode = in.readString();
        this.ph = in.readParcelable(DeptPh.class.getClassLoader());
    }

    public static final Parcelable.Creator<ListContactsDepartmentInfo> CREATOR = new Parcelable.Creator<ListContactsDepartmentInfo>() {
        @Override
        public ListContactsDepartmentInfo createFromParcel(Parcel source) {
            return new ListContactsDepartmentInfo(source);
        }

        @Override
        public ListContactsDepartmentInfo[] newArray(int size) {
            return new ListContactsDepartmentInfo[size];
        }
    };
}
