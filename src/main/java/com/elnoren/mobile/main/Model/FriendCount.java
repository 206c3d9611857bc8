/*
 * Parcelable pair of int counts, friends and friendsOf, written and read back in that order.
 */
package com.elnoren.mobile.main.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendCount implements Parcelable {
    public static final Creator<FriendCount> CREATOR = new Creator<FriendCount>() {
        @Override
        public FriendCount createFromParcel(Parcel source) {
            return new FriendCount(source);
        }

        @Override
        public FriendCount[] newArray(int size) {
            return new FriendCount[size];
        }
    };
    private int friends;
    private int friendsOf;

    /**
     * This is the only constructor, so instances come from a Parcel, normally through CREATOR; the
     * read order must match writeToParcel.
     */
    public FriendCount(Parcel source) {
        friends = source.readInt();
        friendsOf = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getFriends() {
        return friends;
    }

    public int getFriendsOf() {
        return friendsOf;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public void setFriendsOf(int friendsOf) {
        this.friendsOf = friendsOf;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping these two writes without also swapping the reads would exchange the two counts
        // on the receiving side.
        dest.writeInt(friends);
        dest.writeInt(friendsOf);
    }
}
