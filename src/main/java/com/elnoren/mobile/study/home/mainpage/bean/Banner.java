/*
 * Carries a banner's image URL and link as a Parcelable. The Parcel constructor reads the two
 * strings in the order writeToParcel writes them, imgUrl then imgLink; changing one order without
 * the other would swap the values. Either string may be null after unparceling if null was
 * written.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Banner implements Parcelable {
    private String imgUrl;
    private String imgLink;

    public Banner() {
    }

    public Banner(Parcel in) {
        imgUrl = in.readString();
        imgLink = in.readString();
    }

    public static final Creator<Banner> CREATOR = new Creator<Banner>() {
        @Override
        public Banner createFromParcel(Parcel in) {
            return new Banner(in);
        }

        @Override
        public Banner[] newArray(int size) {
            return new Banner[size];
        }
    };

    public String getImgLink() {
        return imgLink;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeString(this.imgLink);
    }
}
