/*
 * Wraps a single int, noMoney, so it can travel through a Parcel inside the user config; it is
 * written and read as one int.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class PromotionIndustry implements Parcelable {

    private int noMoney;

    public static final Creator<PromotionIndustry> CREATOR = new Creator<PromotionIndustry>() {
        @Override
        public PromotionIndustry createFromParcel(Parcel source) {
            return new PromotionIndustry(source);
        }

        @Override
        public PromotionIndustry[] newArray(int size) {
            return new PromotionIndustry[size];
        }
    };

    /**
     * The only constructor reads from a Parcel, so instances come from unparceling, and setNoMoney
     * changes the value afterwards.
     */
    public PromotionIndustry(Parcel in) {
        noMoney = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(noMoney);
    }

    public int getNoMoney() {
        return noMoney;
    }

    public void setNoMoney(int noMoney) {
        this.noMoney = noMoney;
    }
}
