/*
 * Carries one nested industry setting through a Parcel. writeToParcel and the Parcel constructor
 * handle only that field, so the two must change together.
 */
package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class PromotionCurUserConfig implements Parcelable {

    private PromotionIndustry industry;

    public static final Creator<PromotionCurUserConfig> CREATOR = new Creator<PromotionCurUserConfig>() {
        @Override
        public PromotionCurUserConfig createFromParcel(Parcel source) {
            return new PromotionCurUserConfig(source);
        }

        @Override
        public PromotionCurUserConfig[] newArray(int size) {
            return new PromotionCurUserConfig[size];
        }
    };

    public PromotionCurUserConfig(Parcel in) {
        // The only constructor reads from a Parcel; a null industry written by writeParcelable
        // comes back as null here.
        industry = in.readParcelable(PromotionIndustry.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(industry, flags);
    }

    public PromotionIndustry getIndustry() {
        return industry;
    }

    public void setIndustry(PromotionIndustry industry) {
        this.industry = industry;
    }
}
