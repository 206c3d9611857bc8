/*
 * Carries a unit's department description, keyed by fid, and can be passed either as a Parcelable
 * or through Java serialization.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 部门介绍实体类
 *
 */
public class DeptDesc implements Parcelable, Serializable {
    private String fid;//	单位id
    private String deptDesc;//	部门介绍描述(get接口返回具体数据，添加和修改不用返回)

    public String getDeptDesc() {
        return deptDesc;
    }

    public String getFid() {
        return fid;
    }

    public void setDeptDesc(String deptDesc) {
        this.deptDesc = deptDesc;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * Leaves both strings null until set.
     */
    public DeptDesc() {
    }

    public static final Creator<DeptDesc> CREATOR = new Creator<DeptDesc>() {
        @Override
        public DeptDesc createFromParcel(Parcel in) {
            return new DeptDesc(in);
        }

        @Override
        public DeptDesc[] newArray(int size) {
            return new DeptDesc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * fid is written before deptDesc, and the Parcel constructor reads them in that order;
     * swapping either side would put each value into the other field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fid);
        dest.writeString(deptDesc);
    }

    public DeptDesc(Parcel in) {
        fid = in.readString();
        deptDesc = in.readString();
    }
}
