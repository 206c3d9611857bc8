/*
 * Carries the two switches of the scanner screen, manual input and picking an image from the
 * gallery, as an immutable Parcelable that can travel in an Intent extra. Builder starts with
 * input off and gallery on, or copies an existing instance.
 */
package com.elnoren.android.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanOptions implements Parcelable {
    /**
     * 是否允许手动输入二维码内容
     */
    public final boolean input;
    /**
     * 是否允许从相册选择图片识别二维码
     */
    public final boolean gallery;

    private ScanOptions(Builder builder) {
        this.input = builder.input;
        this.gallery = builder.gallery;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each flag takes one byte, 1 or 0, and the Parcel constructor must read them in this same
        // order.
        parcel.writeByte((byte) (this.input ? 1 : 0));
        parcel.writeByte((byte) (this.gallery ? 1 : 0));
    }

    public ScanOptions(Parcel in) {
        this.input = in.readByte() != 0;
        this.gallery = in.readByte() != 0;
    }

    public static final Creator<ScanOptions> CREATOR = new Creator<ScanOptions>() {
        @Override
        public ScanOptions createFromParcel(Parcel in) {
            return new ScanOptions(in);
        }

        @Override
        public ScanOptions[] newArray(int size) {
            return new ScanOptions[size];
        }
    };

    public static final class Builder {
        public boolean input;
        public boolean gallery = true;

        public Builder() {
        }

        /**
         * A null source leaves the defaults in place.
         */
        public Builder(ScanOptions scanOptions) {
            if (scanOptions != null) {
                this.input = scanOptions.input;
                this.gallery = scanOptions.gallery;
            }
        }

        public Builder setInput(boolean input) {
            this.input = input;
            return this;
        }

        public Builder setGallery(boolean gallery) {
            this.gallery = gallery;
            return this;
        }

        public ScanOptions build() {
            return new ScanOptions(this);
        }
    }
}
