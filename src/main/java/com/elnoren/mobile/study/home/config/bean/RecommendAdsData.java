/*
 * Payload of the recommended-ads response: search settings plus two lists, one of RecommendAds and
 * one of BannerBean. Each list is parcelled through its element type's CREATOR, so both element
 * classes must stay Parcelable.
 */
package com.elnoren.mobile.study.home.config.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecommendAdsData implements Parcelable {

    public String searchUrl;
    public String sourceUrl;
    public int isSearch;
    public List<RecommendAds> adsList;
    public List<BannerBean> bannerListV2;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isSearch is written first, ahead of the strings, and the Parcel constructor mirrors that
        // order. A list that was null when written comes back null, not empty, from
        // createTypedArrayList.
        dest.writeInt(this.isSearch);
        dest.writeString(this.searchUrl);
        dest.writeString(this.sourceUrl);
        dest.writeTypedList(this.adsList);
        dest.writeTypedList(this.bannerListV2);
    }

    public RecommendAdsData() {
    }

    public RecommendAdsData(Parcel in) {
        this.isSearch = in.readInt();
        this.searchUrl = in.readString();
        this.sourceUrl = in.readString();
        this.adsList = in.createTypedArrayList(RecommendAds.CREATOR);
        this.bannerListV2 = in.createTypedArrayList(BannerBean.CREATOR);
    }

    public static final Parcelable.Creator<RecommendAdsData> CREATOR = new Parcelable.Creator<RecommendAdsData>() {
        @Override
        public RecommendAdsData createFromParcel(Parcel source) {
            return new RecommendAdsData(source);
        }

        @Override
        public RecommendAdsData[] newArray(int size) {
            return new RecommendAdsData[size];
        }
    };
}
