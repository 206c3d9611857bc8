/*
 * Carries one image address through a Parcel: writeToParcel writes imgUrl, and the Parcel
 * constructor, called by CREATOR, reads it back.
 */
package com.elnoren.mobile.study.home.config.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** One picture of the home page's banner, as the banner config answers it. */
public class BannerBean implements Parcelable {

    /**
     * No setter is declared; a bean made with the no-argument constructor returns null from
     * getImgUrl.
     */
    private String imgUrl;

    public BannerBean() {
    }

    protected BannerBean(Parcel in) {
        imgUrl = in.readString();
    }

    public static final Creator<BannerBean> CREATOR = new Creator<BannerBean>() {
        @Override
        public BannerBean createFromParcel(Parcel in) {
            return new BannerBean(in);
        }

        @Override
        public BannerBean[] newArray(int size) {
            return new BannerBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
