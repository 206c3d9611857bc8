package com.elnoren.mobile.activity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One promotion of the app config, shown full screen at launch while it has not expired.
 * adType: 0 opens link as a web page, 1 opens the group topic (groupId, topicId), 2 opens the note
 * (noteUid, noteCid). expire is a time in ms; duration is how long the images stay, in ms.
 */
public class Ad implements Parcelable {
    private int adType;
    private String link;
    private String title;
    private String groupId;
    private String topicId;
    private String noteUid;
    private String noteCid;
    private List<String> imgs;
    private long expire;
    private long duration;

    public static final Creator<Ad> CREATOR = new Creator<Ad>() {
        @Override
        public Ad createFromParcel(Parcel source) {
            return new Ad(source);
        }

        @Override
        public Ad[] newArray(int size) {
            return new Ad[size];
        }
    };

    public Ad() {
    }

    public Ad(Parcel in) {
        adType = in.readInt();
        link = in.readString();
        title = in.readString();
        groupId = in.readString();
        topicId = in.readString();
        noteUid = in.readString();
        noteCid = in.readString();
        imgs = in.createStringArrayList();
        expire = in.readLong();
        duration = in.readLong();
    }

    public int getAdType() {
        return adType;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getNoteUid() {
        return noteUid;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public long getExpire() {
        return expire;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(adType);
        dest.writeString(link);
        dest.writeString(title);
        dest.writeString(groupId);
        dest.writeString(topicId);
        dest.writeString(noteUid);
        dest.writeString(noteCid);
        dest.writeStringList(imgs);
        dest.writeLong(expire);
        dest.writeLong(duration);
    }
}
