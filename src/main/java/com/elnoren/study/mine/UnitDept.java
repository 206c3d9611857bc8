/*
 * Pairs one organization entry with an optional department and class list for display. The int
 * type decides which of unit or userUnit UnitDeptAdapter reads: 1 picks unit, and any other value
 * picks userUnit. The whole object is Parcelable, written and read in the same five-step order.
 */
package com.elnoren.study.mine;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.DeptDesc;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.Unit;
import com.elnoren.mobile.main.branch.model.UserUnitItem;

import java.util.List;

public class UnitDept implements Parcelable {
    private Unit unit;
    private UserUnitItem userUnit;
    private int type;
    private DeptDesc dept;
    private List<UserUnitClass> clazzList;

    public UnitDept() {

    }

    public List<UserUnitClass> getClazzList() {
        return clazzList;
    }

    public DeptDesc getDept() {
        return dept;
    }

    public int getType() {
        return type;
    }

    public Unit getUnit() {
        return unit;
    }

    public UserUnitItem getUserUnit() {
        return userUnit;
    }

    public void setClazzList(List<UserUnitClass> clazzList) {
        this.clazzList = clazzList;
    }

    public void setDept(DeptDesc dept) {
        this.dept = dept;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public void setUserUnit(UserUnitItem userUnit) {
        this.userUnit = userUnit;
    }

    public static final Creator<UnitDept> CREATOR = new Creator<UnitDept>() {
        @Override
        public UnitDept createFromParcel(Parcel source) {
            return new UnitDept(source);
        }

        @Override
        public UnitDept[] newArray(int size) {
            return new UnitDept[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null unit, userUnit or dept is written as a null marker and comes back null. The read
        // side must follow this order and load each value with its own class's loader.
        dest.writeParcelable(this.unit, flags);
        dest.writeParcelable(this.userUnit, flags);
        dest.writeInt(this.type);
        dest.writeParcelable(this.dept, flags);
        dest.writeTypedList(this.clazzList);
    }

    public UnitDept(Parcel in) {
        this.unit = in.readParcelable(Unit.class.getClassLoader());
        this.userUnit = in.readParcelable(UserUnitItem.class.getClassLoader());
        this.type = in.readInt();
        this.dept = in.readParcelable(DeptDesc.class.getClassLoader());
        // A null clazzList is written as a null list and read back as null, not as an empty list;
        // the adapter treats both the same way.
        this.clazzList = in.createTypedArrayList(UserUnitClass.CREATOR);
    }
}
