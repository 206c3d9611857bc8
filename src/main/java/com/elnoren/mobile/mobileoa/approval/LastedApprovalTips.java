/*
 * Pairs a latest-unread count with the most recent approval summary so both can be passed in one
 * Parcel. The count is written first, then the nested LastedApprovalInfo through writeParcelable,
 * and the constructor reads them back in that order.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.os.Parcel;
import android.os.Parcelable;

public class LastedApprovalTips implements Parcelable {
    public LastedApprovalInfo lastedApproveItem;
    public int lastedUnReadCount;

    public LastedApprovalTips() {
    }

    public LastedApprovalInfo getLastedApproveItem() {
        return lastedApproveItem;
    }

    public int getLastedUnReadCount() {
        return lastedUnReadCount;
    }

    public void setLastedApproveItem(LastedApprovalInfo lastedApproveItem) {
        this.lastedApproveItem = lastedApproveItem;
    }

    public void setLastedUnReadCount(int lastedUnReadCount) {
        this.lastedUnReadCount = lastedUnReadCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lastedUnReadCount);
        // writeParcelable records the nested object's class name as well as its fields, and it
        // also accepts null.
        dest.writeParcelable(this.lastedApproveItem, flags);
    }

    public LastedApprovalTips(Parcel in) {
        this.lastedUnReadCount = in.readInt();
        // Passing LastedApprovalInfo's class loader lets readParcelable find that class to rebuild
        // the nested item; a null written item comes back as null.
        this.lastedApproveItem = in.readParcelable(LastedApprovalInfo.class.getClassLoader());
    }

    public static final Creator<LastedApprovalTips> CREATOR = new Creator<LastedApprovalTips>() {
        @Override
        public LastedApprovalTips createFromParcel(Parcel source) {
            return new LastedApprovalTips(source);
        }

        @Override
        public LastedApprovalTips[] newArray(int size) {
            return new LastedApprovalTips[size];
        }
    };
}
