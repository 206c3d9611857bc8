package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A topic as carried inside a recommendation (type 1); Gson builds it from the attachment JSON.
 */
public class DynamicTopic implements Parcelable {
    private long id;
    private int circleId;
    private String circleName;
    private String title;
    private List<String> imgs;

    public DynamicTopic() {
    }

    public DynamicTopic(Parcel in) {
        id = in.readLong();
        circleId = in.readInt();
        circleName = in.readString();
        title = in.readString();
        imgs = in.createStringArrayList();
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(circleId);
        dest.writeString(circleName);
        dest.writeString(title);
        dest.writeStringList(imgs);
    }
}
