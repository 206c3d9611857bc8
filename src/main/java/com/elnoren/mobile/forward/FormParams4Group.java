/*
 * Parcelable form data for a group post: title, content, images, a files URL, source and
 * destination info, and an int remind flag. writeToParcel and the Parcel constructor use the same
 * fixed field order, so both must change together. Nested parcelables are written with their class
 * names and read back with their own class loaders. Images are written as a typed list of
 * AlbumItem.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.common.AlbumItem;

import java.util.List;

public class FormParams4Group implements Parcelable {

    private String title;
    private String content;
    /**
     * Written as a typed list and rebuilt through AlbumItem.CREATOR, so entries must be AlbumItem
     * instances.
     */
    private List<AlbumItem> images;
    private String files_url;
    private SourceInfo sourceInfo;
    private DestinationInfo4Group destinationInfo;
    private int remind;

    public String getContent() {
        return content;
    }

    public DestinationInfo4Group getDestinationInfo() {
        return destinationInfo;
    }

    public String getFiles_url() {
        return files_url;
    }

    public List<AlbumItem> getImages() {
        return images;
    }

    public int getRemind() {
        return remind;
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

    public void setDestinationInfo(DestinationInfo4Group destinationInfo) {
        this.destinationInfo = destinationInfo;
    }

    public void setFiles_url(String files_url) {
        this.files_url = files_url;
    }

    public void setImages(List<AlbumItem> images) {
        this.images = images;
    }

    public void setRemind(int remind) {
        this.remind = remind;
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
        dest.writeTypedList(this.images);
        dest.writeString(this.files_url);
        // writeParcelable records the class name followed by the object, and a null value is
        // written as a null marker that readParcelable returns as null.
        dest.writeParcelable(this.sourceInfo, flags);
        dest.writeParcelable(this.destinationInfo, flags);
        // Written last, so it must also be read last.
        dest.writeInt(this.remind);
    }

    public FormParams4Group() {
    }

    public FormParams4Group(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.images = in.createTypedArrayList(AlbumItem.CREATOR);
        this.files_url = in.readString();
        // The class loader lets readParcelable find the concrete class named in the parcel; a null
        // sourceInfo comes back as null.
        this.sourceInfo = in.readParcelable(SourceInfo.class.getClassLoader());
        this.destinationInfo = in.readParcelable(DestinationInfo4Group.class.getClassLoader());
        this.remind = in.readInt();
    }

    /**
     * Used by Parcel and by Intent and Bundle reads to rebuild this form.
     */
    public static final Parcelable.Creator<FormParams4Group> CREATOR = new Parcelable.Creator<FormParams4Group>() {
        @Override
        public FormParams4Group createFromParcel(Parcel source) {
            return new FormParams4Group(source);
        }

        @Override
        public FormParams4Group[] newArray(int size) {
            return new FormParams4Group[size];
        }
    };
}
