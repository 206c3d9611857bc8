/*
 * Holds the fields of a subject attachment, including a list of TopicImage entries, and moves them
 * through a Parcel in the order resTitle, imgs, resLogo, magname, summary, resUrl. It has no
 * no-argument constructor; DynamicRecommendTypeAdapter builds instances from JSON through Gson,
 * and CREATOR rebuilds them from a Parcel.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DynamicSubject implements Parcelable {
    private String resTitle;
    private List<TopicImage> imgs;
    private String resLogo;
    private String magname;
    private String summary;
    private String resUrl;

    public DynamicSubject(Parcel in) {
        resTitle = in.readString();
        // readList fills a new ArrayList, so imgs is never null after the object is read from a
        // Parcel, and the TopicImage class loader is used to rebuild the list items.
        imgs = new ArrayList<>();
        in.readList(imgs, TopicImage.class.getClassLoader());
        resLogo = in.readString();
        magname = in.readString();
        summary = in.readString();
        resUrl = in.readString();
    }

    public static final Creator<DynamicSubject> CREATOR = new Creator<DynamicSubject>() {
        @Override
        public DynamicSubject createFromParcel(Parcel in) {
            return new DynamicSubject(in);
        }

        @Override
        public DynamicSubject[] newArray(int size) {
            return new DynamicSubject[size];
        }
    };

    public List<TopicImage> getImgs() {
        return imgs;
    }

    public String getMagname() {
        return magname;
    }

    public String getResLogo() {
        return resLogo;
    }

    public String getResTitle() {
        return resTitle;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setImgs(List<TopicImage> imgs) {
        this.imgs = imgs;
    }

    public void setMagname(String magname) {
        this.magname = magname;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resTitle);
        // A null imgs is replaced by an empty list before writing. This changes the field itself,
        // so getImgs returns an empty list rather than null after this call.
        if (imgs == null) {
            imgs = new ArrayList<>();
        }
        dest.writeList(imgs);
        dest.writeString(resLogo);
        dest.writeString(magname);
        dest.writeString(summary);
        dest.writeString(resUrl);
    }
}
