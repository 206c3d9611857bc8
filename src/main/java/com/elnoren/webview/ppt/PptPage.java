/*
 * Holds a page id and the id of the presentation it belongs to, and flattens both into an Android
 * Parcel so the pair can be passed between components.
 */
package com.elnoren.webview.ppt;

import android.os.Parcel;
import android.os.Parcelable;

public class PptPage implements Parcelable {

    private String pptId;
    private String id;

    public PptPage() {

    }

    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getPptId() {
        return pptId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPptId(String pptId) {
        this.pptId = pptId;
    }

    /**
     * Writes pptId first and then id. The Parcel constructor reads them back in the same order, so
     * changing one order without the other swaps the two values.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pptId);
        dest.writeString(id);
    }

    public static final Parcelable.Creator<PptPage> CREATOR = new Parcelable.Creator<PptPage>() {

        public PptPage createFromParcel(Parcel in) {
            return new PptPage(in);
        }

        public PptPage[] newArray(int size) {
            return new PptPage[size];
        }
    };

    public PptPage(Parcel in) {
        pptId = in.readString();
        id = in.readString();
    }
}
