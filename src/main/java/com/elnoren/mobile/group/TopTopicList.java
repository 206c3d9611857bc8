/*
 * Carries a list of Topic items together with a UserAuth and an update time, and moves all three
 * through an Android Parcel. writeToParcel and the Parcel constructor must handle the fields in
 * the same order: list, then userAuth, then update_time.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TopTopicList implements Parcelable {

    private List<Topic> list;
    private UserAuth userAuth;
    private long update_time;

    public TopTopicList() {

    }

    public List<Topic> getList() {
        return list;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setList(List<Topic> list) {
        this.list = list;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes -1 for a null list, which createTypedArrayList reads back as null,
        // so null and empty lists stay distinct after the trip.
        dest.writeTypedList(list);
        dest.writeParcelable(this.userAuth, flags);
        dest.writeLong(this.update_time);
    }

    /**
     * Reads the fields in exactly the write order; reordering either side shifts every later read
     * onto the wrong bytes.
     */
    public TopTopicList(Parcel in) {
        this.list = in.createTypedArrayList(Topic.CREATOR);
        this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        this.update_time = in.readLong();
    }

    public static final Parcelable.Creator<TopTopicList> CREATOR = new Parcelable.Creator<TopTopicList>() {
        @Override
        public TopTopicList createFromParcel(Parcel source) {
            return new TopTopicList(source);
        }

        @Override
        public TopTopicList[] newArray(int size) {
            return new TopTopicList[size];
        }
    };
}
