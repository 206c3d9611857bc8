/*
 * Holds three int flags, for editing, retracting and viewing read and unread state per the field
 * notes, and parcels them as three ints.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ButtonInfo implements Parcelable {

    //hasEdit:是否可编辑
    private int hasEdit;
    //hasRetract是否可撤回
    private int hasRetract;
    //hasUnrad是否可查看未读和已读
    private int hasUnrad;

    public ButtonInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getHasEdit() {
        return hasEdit;
    }

    public int getHasRetract() {
        return hasRetract;
    }

    public int getHasUnrad() {
        return hasUnrad;
    }

    public void setHasEdit(int hasEdit) {
        this.hasEdit = hasEdit;
    }

    public void setHasRetract(int hasRetract) {
        this.hasRetract = hasRetract;
    }

    public void setHasUnrad(int hasUnrad) {
        this.hasUnrad = hasUnrad;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ints go out as hasEdit, hasRetract, hasUnrad, and the Parcel constructor reads them
        // in that order. Reordering only one side would swap flags silently, since all three have
        // the same type.
        dest.writeInt(this.hasEdit);
        dest.writeInt(this.hasRetract);
        dest.writeInt(this.hasUnrad);
    }

    /**
     * Counterpart of writeToParcel. The no-argument constructor instead leaves all three flags at
     * 0.
     */
    public ButtonInfo(Parcel in) {
        this.hasEdit = in.readInt();
        this.hasRetract = in.readInt();
        this.hasUnrad = in.readInt();
    }

    public static final Parcelable.Creator<ButtonInfo> CREATOR = new Parcelable.Creator<ButtonInfo>() {
        @Override
        public ButtonInfo createFromParcel(Parcel source) {
            return new ButtonInfo(source);
        }

        @Override
        public ButtonInfo[] newArray(int size) {
            return new ButtonInfo[size];
        }
    };
}
