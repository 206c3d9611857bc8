/*
 * Holds three string values for a chapter discussion and makes them Parcelable so they can be
 * passed between Android components. writeToParcel and the Parcel constructor move bbsid,
 * chapterId and jsonExtra in the same order, and CREATOR is how the platform rebuilds instances.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ChapterDiscuss implements Parcelable {

    private String bbsid;
    private String chapterId;
    private String jsonExtra;

    public String getBbsid() {
        return bbsid;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getJsonExtra() {
        return jsonExtra;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setJsonExtra(String jsonExtra) {
        this.jsonExtra = jsonExtra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor exactly. All three fields are strings,
        // so swapping two writes raises no error and silently gives each field the other's value.
        dest.writeString(this.bbsid);
        dest.writeString(this.chapterId);
        dest.writeString(this.jsonExtra);
    }

    public ChapterDiscuss() {
    }

    public ChapterDiscuss(Parcel in) {
        this.bbsid = in.readString();
        this.chapterId = in.readString();
        this.jsonExtra = in.readString();
    }

    public static final Parcelable.Creator<ChapterDiscuss> CREATOR = new Parcelable.Creator<ChapterDiscuss>() {
        @Override
        public ChapterDiscuss createFromParcel(Parcel source) {
            return new ChapterDiscuss(source);
        }

        @Override
        public ChapterDiscuss[] newArray(int size) {
            return new ChapterDiscuss[size];
        }
    };

    /**
     * Sets only jsonExtra; bbsid and chapterId stay null until their setters are called.
     */
    public ChapterDiscuss(String json) {
        jsonExtra = json;
    }

}
