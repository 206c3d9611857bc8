/*
 * Holds two immutable flags, input and choose, created through Builder and passed between
 * components as a Parcelable.
 */
package com.elnoren.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanOptions implements Parcelable {

    private final boolean input;
    private final boolean choose;

    public boolean isChoose() {
        return choose;
    }

    public boolean isInput() {
        return input;
    }

    private ScanOptions(Builder builder) {
        input = builder.input;
        choose = builder.choose;
    }

    public static final class Builder {

        public boolean input;
        /**
         * Defaults are input false and choose true. The copy constructor starts from opts; when
         * opts is null, input stays false and choose stays true from the field initializers.
         */
        public boolean choose = true;

        public Builder() {
            input = false;
            choose = true;
        }

        public Builder(ScanOptions opts) {
            if (opts != null) {
                input = opts.input;
                choose = opts.choose;
            }
        }

        public Builder setInput(boolean input) {
            this.input = input;
            return this;
        }

        public Builder setChoose(boolean choose) {
            this.choose = choose;
            return this;
        }

        public ScanOptions build() {
            return new ScanOptions(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as one byte, 1 or 0. ScanOptions(Parcel) must read them in this
        // same order, input then choose.
        dest.writeByte((byte) (this.input ? 1 : 0));
        dest.writeByte((byte) (this.choose ? 1 : 0));
    }

    public ScanOptions(Parcel in) {
        // Any nonzero byte reads as true.
        this.input = in.readByte() != 0;
        this.choose = in.readByte() != 0;
    }

    public static final Creator<ScanOptions> CREATOR = new Creator<ScanOptions>() {
        @Override
        public ScanOptions createFromParcel(Parcel source) {
            return new ScanOptions(source);
        }

        @Override
        public ScanOptions[] newArray(int size) {
            return new ScanOptions[size];
        }
    };
}
