/*
 * Parcelable holder for a user's statistics: nested flower data, a float star count and a
 * subscription count. writeToParcel and the Parcel constructor must keep the same field order,
 * flowerData then starCount then mySubjectSubscriCount, because a Parcel stores values without
 * names; CREATOR lets Android rebuild instances from one.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

public class UserStatisData implements Parcelable {
    private UserFlowerData flowerData;          //个人相关花朵数据
    private float starCount;                    //我的表态数量
    private int mySubjectSubscriCount;

    public UserFlowerData getFlowerData() {
        return flowerData;
    }

    public void setFlowerData(UserFlowerData flowerData) {
        this.flowerData = flowerData;
    }

    public float getStarCount() {
        return starCount;
    }

    public void setStarCount(float starCount) {
        this.starCount = starCount;
    }

    public int getMySubjectSubscriCount() {
        return mySubjectSubscriCount;
    }

    public void setMySubjectSubscriCount(int mySubjectSubscriCount) {
        this.mySubjectSubscriCount = mySubjectSubscriCount;
    }

    //------------------------以下为序列化-----------------------------------------------------------
    @Override
    public int describeContents() {
        // No file descriptors among the fields, so no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null flowerData is written as null and read back as null.
        dest.writeParcelable(this.flowerData, flags);
        dest.writeFloat(this.starCount);
        dest.writeInt(this.mySubjectSubscriCount);
    }

    public UserStatisData() {
    }

    public UserStatisData(Parcel in) {
        // The UserFlowerData class loader lets readParcelable find the class to build.
        this.flowerData = in.readParcelable(UserFlowerData.class.getClassLoader());
        this.starCount = in.readFloat();
        this.mySubjectSubscriCount = in.readInt();
    }

    public static final Parcelable.Creator<UserStatisData> CREATOR = new Parcelable.Creator<UserStatisData>() {
        @Override
        public UserStatisData createFromParcel(Parcel source) {
            return new UserStatisData(source);
        }

        @Override
        public UserStatisData[] newArray(int size) {
            // The framework fills this null-filled array itself.
            return new UserStatisData[size];
        }
    };
}
