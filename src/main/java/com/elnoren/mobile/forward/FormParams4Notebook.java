/*
 * Parcelable form data for a notebook post: title, content, images, and source and destination
 * info. It has the same layout as FormParams4Group without the files URL and remind fields. The
 * write method and the Parcel constructor use the same fixed order, so both must change together.
 * Nested objects are rebuilt through their own class loaders and CREATORs.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.common.AlbumItem;

import java.util.List;

public class FormParams4Notebook implements Parcelable {

    private String title;
    private String content;
    private List<AlbumItem> images;
    private SourceInfo sourceInfo;
    /**
     * Holds the notebook-specific destination, which parcels its own SourceNotebook list.
     */
    private DestinationInfo4NoteBook destinationInfo;

    public String getContent() {
        return content;
    }

    public DestinationInfo4NoteBook getDestinationInfo() {
        return destinationInfo;
    }

    public List<AlbumItem> getImages() {
        return images;
    }

    public SourceInfo getSourceInfo() {
        return sourceInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDestinationInfo(DestinationInfo4NoteBook destinationInfo) {
        this.destinationInfo = destinationInfo;
    }

    public void setImages(List<AlbumItem> images) {
        this.images = images;
    }

    public void setSourceInfo(SourceInfo sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        // A null image list is written as length -1 and read back as null by createTypedArrayList.
        dest.writeTypedList(this.images);
        dest.writeParcelable(this.sourceInfo, flags);
        // A null destination is written as a null marker and read back as null.
        dest.writeParcelable(this.destinationInfo, flags);
    }

    public FormParams4Notebook() {
    }

    public FormParams4Notebook(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.images = in.createTypedArrayList(AlbumItem.CREATOR);
        this.sourceInfo = in.readParcelable(SourceInfo.class.getClassLoader());
        this.destinationInfo = in.readParcelable(DestinationInfo4NoteBook.class.getClassLoader());
    }

    /**
     * Used by Parcel, Intent and Bundle to rebuild this form.
     */
    public static final Parcelable.Creator<FormParams4Notebook> CREATOR = new Parcelable.Creator<FormParams4Notebook>() {
        @Override
        public FormParams4Notebook createFromParcel(Parcel source) {
            return new FormParams4Notebook(source);
        }

        @Override
        public FormParams4Notebook[] newArray(int size) {
            return new FormParams4Notebook[size];
        }
    };
}
