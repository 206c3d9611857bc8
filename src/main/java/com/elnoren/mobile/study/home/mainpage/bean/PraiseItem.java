/*
 * Room entity for table praiseTable, each row tying a recommendId to a puid, and also Parcelable
 * so a row can be handed between components. Room generates id on insert when it is left at 0, and
 * parceling carries id, recommendId and puid in that order.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "praiseTable")
public class PraiseItem implements Parcelable {
    @PrimaryKey(autoGenerate = true)
    private long id;
    private long recommendId;
    private String puid;

    /**
     * Room builds rows through this empty constructor and the setters, since the Parcel
     * constructor's argument matches no column.
     */
    public PraiseItem() {
    }

    public PraiseItem(Parcel in) {
        id = in.readLong();
        recommendId = in.readLong();
        puid = in.readString();
    }

    public static final Creator<PraiseItem> CREATOR = new Creator<PraiseItem>() {
        @Override
        public PraiseItem createFromParcel(Parcel in) {
            return new PraiseItem(in);
        }

        @Override
        public PraiseItem[] newArray(int size) {
            return new PraiseItem[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getPuid() {
        return puid;
    }

    public long getRecommendId() {
        return recommendId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setRecommendId(long recommendId) {
        this.recommendId = recommendId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.recommendId);
        dest.writeString(this.puid);
    }
}
