/*
 * Wraps a list of VideoLabel objects and carries it through Parcel as a typed list.
 */
package com.elnoren.mobile.study.home.mainpage2.video.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoLabelData implements Parcelable {

    private List<VideoLabel> list;

    public VideoLabelData() {
    }

    /**
     * createTypedArrayList rebuilds each element with VideoLabel.CREATOR; a list written as null
     * comes back as null, not as an empty list.
     */
    public VideoLabelData(Parcel in) {
        list = in.createTypedArrayList(VideoLabel.CREATOR);
    }

    public static final Creator<VideoLabelData> CREATOR = new Creator<VideoLabelData>() {
        @Override
        public VideoLabelData createFromParcel(Parcel in) {
            return new VideoLabelData(in);
        }

        @Override
        public VideoLabelData[] newArray(int size) {
            return new VideoLabelData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public List<VideoLabel> getList() {
        return list;
    }

    public void setList(List<VideoLabel> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the element count and each label's own fields but no class names, so the reader
        // has to supply VideoLabel.CREATOR.
        dest.writeTypedList(list);
    }
}
