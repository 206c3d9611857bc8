/*
 * Parcelable record of a splash advertisement with two long durations, a list of image strings, a
 * link, a title, group and topic ids, two note ids and an int ad type. The constructor reads
 * fields in exactly the order writeToParcel writes them. That order differs from the declaration
 * order: adType is declared before noteUid but travels last. A new field must go in the same
 * position in both methods.
 */
package com.elnoren.mobile.main.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SplashAdvertisement implements Parcelable {
    public static final Creator<SplashAdvertisement> CREATOR = new Creator<SplashAdvertisement>() {
        @Override
        public SplashAdvertisement createFromParcel(Parcel source) {
            return new SplashAdvertisement(source);
        }

        @Override
        public SplashAdvertisement[] newArray(int size) {
            return new SplashAdvertisement[size];
        }
    };
    private long duration;
    private long expire;
    private List<String> imgs;
    private String link;
    private String title;
    private String groupId;
    private String topicId;
    private int adType;
    private String noteUid;
    private String noteCid;

    public SplashAdvertisement() {
    }

    public SplashAdvertisement(Parcel source) {
        duration = source.readLong();
        expire = source.readLong();
        // createStringArrayList returns a new list of the written strings, or null when
        // writeStringList was given null.
        imgs = source.createStringArrayList();
        link = source.readString();
        title = source.readString();
        groupId = source.readString();
        topicId = source.readString();
        // The note ids follow the topic id here and in writeToParcel.
        noteUid = source.readString();
        noteCid = source.readString();
        // adType is read last because writeToParcel writes it last, not in its declared position.
        adType = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAdType() {
        return adType;
    }

    public long getDuration() {
        return duration;
    }

    public long getExpire() {
        return expire;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Returns the stored list itself, which may be null after unparcelling or if never set.
     */
    public List<String> getImgs() {
        return imgs;
    }

    public String getLink() {
        return link;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public String getNoteUid() {
        return noteUid;
    }

    public String getTitle() {
        return title;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExpire(long expire) {
        this.expire = expire;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public void setNoteUid(String noteUid) {
        this.noteUid = noteUid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(duration);
        dest.writeLong(expire);
        // A null imgs list is written as a marker and restored as null on the other side.
        dest.writeStringList(imgs);
        dest.writeString(link);
        dest.writeString(title);
        dest.writeString(groupId);
        dest.writeString(topicId);
        dest.writeString(noteUid);
        dest.writeString(noteCid);
        dest.writeInt(adType);
    }
}
