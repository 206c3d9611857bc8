/*
 * Parcelable carrier for the album's outcome: the chosen Uris and whether the original-image
 * option was ticked. AlbumSelector.getResult reads it back from an Intent extra and rebuilds it
 * through CREATOR.
 */
package com.elnoren.gallery;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 选择图片的结果类
 */

public class AlbumResult implements Parcelable {
    private List<Uri> selectedList;
    private boolean isChooseOriginal;   //是否选择了原图

    public AlbumResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<Uri> getSelectedList() {
        return selectedList;
    }

    public boolean isChooseOriginal() {
        return isChooseOriginal;
    }


    public void setChooseOriginal(boolean chooseOriginal) {
        isChooseOriginal = chooseOriginal;
    }

    public void setSelectedList(List<Uri> selectedList) {
        this.selectedList = selectedList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list is written first and the flag second, as one byte. The Parcel constructor must
        // read them in this same order.
        dest.writeTypedList(this.selectedList);
        dest.writeByte(this.isChooseOriginal ? (byte) 1 : (byte) 0);
    }

    public AlbumResult(Parcel in) {
        // A list written as null comes back as null here, not as an empty list.
        this.selectedList = in.createTypedArrayList(Uri.CREATOR);
        this.isChooseOriginal = in.readByte() != 0;
    }

    public static final Creator<AlbumResult> CREATOR = new Creator<AlbumResult>() {
        @Override
        public AlbumResult createFromParcel(Parcel source) {
            return new AlbumResult(source);
        }

        @Override
        public AlbumResult[] newArray(int size) {
            return new AlbumResult[size];
        }
    };
}
