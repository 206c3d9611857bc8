/*
 * Carries a playlist's settings across an Android Parcel: a source type and SourceConfig, a title,
 * an active index, a list of SubjectAudioProfile items, a playlist string and a display type.
 * Callers fill it through the no-arg constructor and setters. writeToParcel flattens the fields in
 * a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that same
 * order. Each list element is written and rebuilt by SubjectAudioProfile's own parcel methods.
 */
package com.elnoren.mobile.subject.audioplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.SourceConfig;

import java.util.List;

public class AudioList implements Parcelable{
    private int sourceType;
    /**
     * This field has the same name as its type, so the setter assigns it without this., and the
     * Parcel constructor names the class by its full package path.
     */
    private SourceConfig SourceConfig;
    private String title;
    private int activeIndex;
    private List<SubjectAudioProfile>  list;
    private String playlist;
    /**
     * Starts at 1, not 0, on every new instance.
     */
    private int recordPosition = 1;
    private int playerDisplayType;
    /**
     * The Parcelable framework uses this to rebuild AudioList objects; createFromParcel hands the
     * Parcel to the Parcel constructor.
     */
    public static final Creator<AudioList> CREATOR = new Creator<AudioList>() {
        @Override
        public AudioList createFromParcel(Parcel in) {
            return new AudioList(in);
        }

        @Override
        public AudioList[] newArray(int size) {
            return new AudioList[size];
        }
    };

    public AudioList() {
    }

    public int getActiveIndex() {
        return activeIndex;
    }

    public List<SubjectAudioProfile> getList() {
        return list;
    }

    public int getPlayerDisplayType() {
        return playerDisplayType;
    }

    public String getPlaylist() {
        return playlist;
    }

    public int getRecordPosition() {
        return recordPosition;
    }

    public SourceConfig getSourceConfig() {
        return SourceConfig;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getTitle() {
        return title;
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    /**
     * Stores the caller's list by reference, so later changes to that list show through getList.
     */
    public void setList(List<SubjectAudioProfile> list) {
        this.list = list;
    }

    public void setPlayerDisplayType(int playerDisplayType) {
        this.playerDisplayType = playerDisplayType;
    }

    public void setPlaylist(String playlist) {
        this.playlist = playlist;
    }

    public void setRecordPosition(int recordPosition) {
        this.recordPosition = recordPosition;
    }

    public void setSourceConfig(SourceConfig sourceConfig) {
        SourceConfig = sourceConfig;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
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
        // The field order here is the parcel layout. The Parcel constructor must read the same
        // fields in the same sequence, or each later value is read from the wrong bytes.
        dest.writeInt(sourceType);
        dest.writeParcelable(SourceConfig, flags);
        dest.writeString(title);
        dest.writeInt(activeIndex);
        // A null list is written as a marker and reads back as null; otherwise each element is
        // flattened with SubjectAudioProfile.writeToParcel.
        dest.writeTypedList(list);
        dest.writeString(playlist);
        dest.writeInt(playerDisplayType);
    }
    public AudioList(Parcel in) {
        sourceType = in.readInt();
        SourceConfig = in.readParcelable(com.elnoren.mobile.attachment.bean.SourceConfig.class.getClassLoader());
        title = in.readString();
        activeIndex = in.readInt();
        // createTypedArrayList rebuilds each element through SubjectAudioProfile.CREATOR, giving a
        // new ArrayList rather than the list that was written.
        list = in.createTypedArrayList(SubjectAudioProfile.CREATOR);
        playlist = in.readString();
        playerDisplayType = in.readInt();
    }
}
