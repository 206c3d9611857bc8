/*
 * Extends BaseStatisticsDataParams with a list of UserCountBean, appended after the parent's own
 * parcel data. The parent is written and read first, so the list always sits after whatever the
 * base class puts in the parcel.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class UserCountParams extends BaseStatisticsDataParams {
    private List<UserCountBean> userList;

    public List<UserCountBean> getUserList() {
        return this.userList;
    }

    public UserCountParams() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList tags each element, so that readList can rebuild it with a class loader.
        dest.writeList(this.userList);
    }

    public UserCountParams(Parcel in) {
        super(in);
        // readList fills an existing list, so it must not be null
        this.userList = new ArrayList<>();
        // The thread context class loader resolves the element classes. A null list on the writing
        // side arrives here as an empty list, because readList adds nothing for it.
        in.readList(this.userList, Thread.currentThread().getContextClassLoader());
    }

    public static final Parcelable.Creator<UserCountParams> CREATOR = new Parcelable.Creator<UserCountParams>() {
        @Override
        public UserCountParams createFromParcel(Parcel source) {
            return new UserCountParams(source);
        }

        @Override
        public UserCountParams[] newArray(int size) {
            return new UserCountParams[size];
        }
    };
}
