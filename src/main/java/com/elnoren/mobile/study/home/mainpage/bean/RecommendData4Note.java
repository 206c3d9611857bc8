/*
 * Wraps a list of RecommendNote items together with a single Banner, so that both can pass through
 * a Parcel as one object. The list is written first and the banner second, and the Parcel
 * constructor reads them back in that same order.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecommendData4Note implements Parcelable {
    public static final Creator<RecommendData4Note> CREATOR = new Creator<RecommendData4Note>() {
        @Override
        public RecommendData4Note createFromParcel(Parcel in) {
            return new RecommendData4Note(in);
        }

        @Override
        public RecommendData4Note[] newArray(int size) {
            return new RecommendData4Note[size];
        }
    };
    private Banner banner;
    private List<RecommendNote> data;

    /**
     * The reads must stay in the order writeToParcel uses: the typed list first, then the banner.
     */
    public RecommendData4Note(Parcel in) {
        data = in.createTypedArrayList(RecommendNote.CREATOR);
        banner = in.readParcelable(Banner.class.getClassLoader());
    }

    public Banner getBanner() {
        return banner;
    }

    public void setBanner(Banner banner) {
        this.banner = banner;
    }

    public List<RecommendNote> getData() {
        return data;
    }

    public void setData(List<RecommendNote> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
        dest.writeParcelable(banner, flags);
    }
}
