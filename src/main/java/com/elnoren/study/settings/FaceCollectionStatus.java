/*
 * Carries the face-collection result code and its url as a Parcelable, so the status can travel
 * through Intents or Bundles and be rebuilt field by field.
 */
package com.elnoren.study.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceCollectionStatus implements Parcelable {
    private int result;
    private String url;

    public int getResult() {
        return result;
    }

    public String getUrl() {
        return url;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields are written result first, then url, and the Parcel constructor reads them in that
     * same order; change both together or values will be misread.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.result);
        parcel.writeString(this.url);
    }

    public FaceCollectionStatus() {
    }

    public FaceCollectionStatus(Parcel in) {
        this.result = in.readInt();
        this.url = in.readString();
    }

    /**
     * The Parcelable framework looks up this static CREATOR field to recreate instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<FaceCollectionStatus> CREATOR = new Parcelable.Creator<FaceCollectionStatus>() {
        @Override
        public FaceCollectionStatus createFromParcel(Parcel source) {
            return new FaceCollectionStatus(source);
        }

        @Override
        public FaceCollectionStatus[] newArray(int size) {
            return new FaceCollectionStatus[size];
        }
    };

}
