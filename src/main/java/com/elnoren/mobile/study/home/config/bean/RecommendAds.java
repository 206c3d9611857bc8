/*
 * One recommended-ad entry holding display text, image, link and type fields. It is Parcelable so
 * that lists of it can be flattened inside RecommendAdsData. Most fields are public; only cataid
 * goes through accessors.
 */
package com.elnoren.mobile.study.home.config.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecommendAds implements Parcelable {

    public String cellType;
    public String name;
    public String imgUrl;//图片地址
    public String url;   //链接
    public String des;
    public String nameColor;
    public int toolbarType;
    public int openType;
    private String cataid ;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is six strings, then the two ints, then cataid, and RecommendAds(Parcel) reads in
        // this same order. A new field must be added at the same spot on both sides, or every
        // value after it is misread.
        dest.writeString(this.cellType);
        dest.writeString(this.name);
        dest.writeString(this.imgUrl);
        dest.writeString(this.url);
        dest.writeString(this.des);
        dest.writeString(this.nameColor);
        dest.writeInt(this.toolbarType);
        dest.writeInt(this.openType);
        dest.writeString(this.cataid);
    }

    /**
     * Needed for plain construction, since declaring the Parcel constructor removes Java's default
     * one.
     */
    public RecommendAds() {
    }

    public RecommendAds(Parcel in) {
        this.cellType = in.readString();
        this.name = in.readString();
        this.imgUrl = in.readString();
        this.url = in.readString();
        this.des = in.readString();
        this.nameColor = in.readString();
        this.toolbarType = in.readInt();
        this.openType = in.readInt();
        this.cataid = in.readString();
    }

    public static final Parcelable.Creator<RecommendAds> CREATOR = new Parcelable.Creator<RecommendAds>() {
        @Override
        public RecommendAds createFromParcel(Parcel source) {
            return new RecommendAds(source);
        }

        @Override
        public RecommendAds[] newArray(int size) {
            return new RecommendAds[size];
        }
    };

}
