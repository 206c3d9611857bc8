/*
 * Carries an int opt, a from-service flag, a list position, a URL and an image path. It can be
 * passed as a Parcelable or through Java serialization. The parcel order differs from the
 * declaration order, and writeToParcel and the Parcel constructor both follow it.
 */
package com.gartetor.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PreviewResult implements Parcelable, Serializable {
    private int opt;
    private boolean isFromService;
    private int position;
    private String url;
    private String imagePath;

    public PreviewResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getOpt() {
        return opt;
    }

    public int getPosition() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFromService() {
        return isFromService;
    }

    /**
     * The setter name drops the "is" prefix, following bean naming for a boolean field.
     */
    public void setFromService(boolean fromService) {
        isFromService = fromService;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Null strings print as the word null inside the quotes, for example url='null'.
        return "PreviewResult{" +
                "opt=" + opt +
                ", isFromService=" + isFromService +
                ", position=" + position +
                ", imagePath='" + imagePath + '\'' +
                ", url='" + url + '\'' +
                '}';
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as opt, isFromService as one byte, imagePath, url, then position; the Parcel
        // constructor reads this exact sequence, not the declaration order.
        dest.writeInt(this.opt);
        dest.writeByte(this.isFromService ? (byte) 1 : (byte) 0);
        dest.writeString(this.imagePath);
        dest.writeString(this.url);
        dest.writeInt(this.position);
    }

    public PreviewResult(Parcel in) {
        this.opt = in.readInt();
        this.isFromService = in.readByte() != 0;
        this.imagePath = in.readString();
        this.url = in.readString();
        this.position = in.readInt();
    }

    public static final Parcelable.Creator<PreviewResult> CREATOR = new Parcelable.Creator<PreviewResult>() {
        @Override
        public PreviewResult createFromParcel(Parcel in) {
            return new PreviewResult(in);
        }

        @Override
        public PreviewResult[] newArray(int size) {
            return new PreviewResult[size];
        }
    };

    /**
     * Static constants are not part of the parcel or the serialized state, so changing them does
     * not alter stored data.
     */
    public static final int MODE_REPLACE = 2;
    public static final int MODE_DELTE = 1;
}
