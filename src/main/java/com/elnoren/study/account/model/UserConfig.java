/*
 * Wraps a single Recommend value and parcels it as a nested parcelable.
 */
package com.elnoren.study.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户更多配置项，可能会有推荐设置等等
 *
 */

public class UserConfig implements Parcelable{
    private Recommend recommend;//推荐置顶配置
    public UserConfig(){}
    public static final Creator<UserConfig> CREATOR = new Creator<UserConfig>() {
        @Override
        public UserConfig createFromParcel(Parcel in) {
            return new UserConfig(in);
        }

        @Override
        public UserConfig[] newArray(int size) {
            return new UserConfig[size];
        }
    };

    public Recommend getRecommend() {
        return recommend;
    }

    public void setRecommend(Recommend recommend) {
        this.recommend = recommend;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name ahead of the data, and the constructor resolves it
        // with Recommend's class loader; a null recommend is written as a marker and read back as
        // null.
        dest.writeParcelable(recommend,flags);
    }

    public UserConfig(Parcel in) {
        recommend = in.readParcelable(Recommend.class.getClassLoader());
    }
}
