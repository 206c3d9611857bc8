/*
 * Carries album picker settings between components as a Parcelable: selection mode and limits,
 * camera and original-image flags, allowed image types, crop and video settings and a URI mode.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with the
 * same types, or every later field reads shifted data.
 */
package com.elnoren.gallery.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.gallery.CropConfig;
import com.elnoren.gallery.VideoConfig;

import java.util.List;

public class AlbumOptions implements Parcelable {
    public int selectMode;
    public boolean useCamera;
    public int selectedMaxCount;
    public int selectedImageMaxCount = -1; //图片的最大数量

    public boolean supportChooseOriginal;
    public boolean previewEnabled = true;
    public List<String> imageTypes;
    public CropConfig cropConfig;
    public VideoConfig videoConfig;

    public int uriMode;

    public AlbumOptions() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as one byte, 1 for true and 0 for false, and the reader turns them back
     * with != 0. previewEnabled is written last, after uriMode, and must stay last on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.selectMode);
        dest.writeByte(this.useCamera ? (byte) 1 : (byte) 0);
        dest.writeInt(this.selectedMaxCount);
        dest.writeInt(this.selectedImageMaxCount);
        dest.writeByte(this.supportChooseOriginal ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.imageTypes);
        dest.writeParcelable(this.cropConfig, flags);
        dest.writeParcelable(this.videoConfig, flags);
        dest.writeInt(this.uriMode);
        dest.writeByte(this.previewEnabled ? (byte) 1 : (byte) 0);
    }

    public AlbumOptions(Parcel in) {
        this.selectMode = in.readInt();
        this.useCamera = in.readByte() != 0;
        this.selectedMaxCount = in.readInt();
        this.selectedImageMaxCount = in.readInt();
        this.supportChooseOriginal = in.readByte() != 0;
        this.imageTypes = in.createStringArrayList();
        // Each nested Parcelable is read with its own class's loader so the Parcel can build that
        // type.
        this.cropConfig = in.readParcelable(CropConfig.class.getClassLoader());
        this.videoConfig = in.readParcelable(VideoConfig.class.getClassLoader());
        this.uriMode = in.readInt();
        this.previewEnabled = in.readByte() != 0;
    }

    public static final Creator<AlbumOptions> CREATOR = new Creator<AlbumOptions>() {
        @Override
        public AlbumOptions createFromParcel(Parcel source) {
            return new AlbumOptions(source);
        }

        @Override
        public AlbumOptions[] newArray(int size) {
            return new AlbumOptions[size];
        }
    };
}
