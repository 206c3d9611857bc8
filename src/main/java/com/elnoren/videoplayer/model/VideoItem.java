/*
 * Holds one video's data and lets Android pass it between screens as a Parcelable. writeToParcel
 * writes the address and then six strings, the Parcel constructor reads them back in the same
 * order, and CREATOR calls that constructor. ExtendPlayerActivity gets an item back this way
 * through getParcelableExtra.
 */
package com.elnoren.videoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video to play: its id, name, owner, file, address, subtitles and introduction.
 */
public class VideoItem implements Parcelable {

    private VideoAddress address;
    private String fileName;
    private String id;
    private String introduction;
    private String name;
    private String puid;
    private String subtitleUrl;

    public VideoItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Swapping two reads, or
     * adding a field to only one side, puts each later string into the wrong field.
     */
    protected VideoItem(Parcel in) {
        // Uses this class's loader so readValue can rebuild the VideoAddress that writeValue
        // stored. A null address comes back as null.
        address = (VideoAddress) in.readValue(getClass().getClassLoader());
        fileName = in.readString();
        id = in.readString();
        introduction = in.readString();
        name = in.readString();
        puid = in.readString();
        subtitleUrl = in.readString();
    }

    public VideoAddress getAddress() {
        return address;
    }

    public void setAddress(VideoAddress address) {
        this.address = address;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(address);
        dest.writeString(fileName);
        dest.writeString(id);
        dest.writeString(introduction);
        dest.writeString(name);
        dest.writeString(puid);
        dest.writeString(subtitleUrl);
    }

    /**
     * Android looks up this static field to turn parcels back into items, and to size arrays of
     * items.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel in) {
            return new VideoItem(in);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
