/*
 * Moves a recommended topic between Android components as a Parcelable. writeToParcel flattens its
 * nine fields into a parcel, and the protected constructor that CREATOR calls reads them back. The
 * reads and writes must stay in the same order and types, since a parcel holds no field names.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A recommended topic in the dynamics list: its id, its group (id and name) and its pictures and its praise, reply and reader counts.
 */
public class DynamicTopic implements Parcelable {
    /**
     * A long, unlike the int fields, so it is written with writeLong and read with readLong. Using
     * an int call here would misalign every field after it.
     */
    private long id;
    private int circleId;
    private String circleName;
    private String title;
    /**
     * Picture addresses. This may be null, and a null list survives the round trip as null.
     */
    private List<String> imgs;
    /**
     * Kept as an int, so it travels with writeInt rather than as a byte like the booleans of the
     * other parcelables.
     */
    private int isPraise;
    private int praise_count;
    private int reply_count;
    private int readPersonCount;

    public DynamicTopic() {
    }

    protected DynamicTopic(Parcel in) {
        id = in.readLong();
        circleId = in.readInt();
        circleName = in.readString();
        title = in.readString();
        // Builds a new ArrayList from the parcel rather than filling an existing one, so imgs
        // needs no prior instance.
        imgs = in.createStringArrayList();
        isPraise = in.readInt();
        praise_count = in.readInt();
        reply_count = in.readInt();
        readPersonCount = in.readInt();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    @Override
    public int describeContents() {
        // 0: none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(circleId);
        dest.writeString(circleName);
        dest.writeString(title);
        dest.writeStringList(imgs);
        dest.writeInt(isPraise);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeInt(readPersonCount);
    }

    public static final Creator<DynamicTopic> CREATOR = new Creator<DynamicTopic>() {
        @Override
        public DynamicTopic createFromParcel(Parcel in) {
            return new DynamicTopic(in);
        }

        @Override
        public DynamicTopic[] newArray(int size) {
            return new DynamicTopic[size];
        }
    };
}
