/*
 * Carries one batch of NoticeInfo items together with an int id named lastGetId, so the pair can
 * be passed through an Intent or Bundle. The parcel layout is the id followed by the typed list,
 * and the Parcel constructor reads them in that order.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.List;

public class Notices implements Parcelable {
    private int lastGetId;
    private List<NoticeInfo> list;

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLastGetId() {
        return lastGetId;
    }

    public List<NoticeInfo> getList() {
        return list;
    }

    public void setLastGetId(int lastGetId) {
        this.lastGetId = lastGetId;
    }

    public void setList(List<NoticeInfo> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lastGetId);
        // A null list is written as a -1 count, and createTypedArrayList turns it back into null
        // rather than an empty list.
        dest.writeTypedList(this.list);
    }

    public Notices() {
    }

    public Notices(Parcel in) {
        this.lastGetId = in.readInt();
        this.list = in.createTypedArrayList(NoticeInfo.CREATOR);
    }

    public static final Parcelable.Creator<Notices> CREATOR = new Parcelable.Creator<Notices>() {
        @Override
        public Notices createFromParcel(Parcel source) {
            return new Notices(source);
        }

        @Override
        public Notices[] newArray(int size) {
            return new Notices[size];
        }
    };
}
