package com.elnoren.files;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What the file picker hands back (extra FilesIntents.EXTRA_RESULT): the uris of the files the
 * user chose, in the order they were chosen.
 */
public class Result implements Parcelable {
    private ArrayList<Uri> fileUriList;

    public Result(ArrayList<Uri> fileUriList) {
        this.fileUriList = fileUriList;
    }

    protected Result(Parcel in) {
        fileUriList = in.createTypedArrayList(Uri.CREATOR);
    }

    public ArrayList<Uri> getFileUriList() {
        return fileUriList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(fileUriList);
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {
        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };
}
