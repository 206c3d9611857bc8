/*
 * Holds a reply that has its own title, content, images, open URL and circle id, along with
 * creator details, and carries it between Android components as a Parcelable. Its only constructor
 * reads from a Parcel, so instances of this class come from unparcelling, and setters can change
 * fields afterwards. writeToParcel writes the fields in declaration order, and the constructor
 * reads them back in that same order.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicImage;

import java.util.List;

public class PariseSpecialReply implements Parcelable{

    private long createTime;
    private String creatorPuid;
    private String name;
    private String openUrl;
    /**
     * A String here, parcelled with writeString, whereas PariseNoteReply and PariseTopic keep
     * their creator id as an int.
     */
    private String creatorId;
    private String creatorName;
    /**
     * Parcelled with writeInt, so it holds 32 bits here, while PariseNoteReply keeps a 64-bit id.
     */
    private int id;
    private List<TopicImage> imgData;
    private String title;
    private String content;
    private String circleId;

    /**
     * Each read must mirror the matching write in writeToParcel. createTime comes first as a long,
     * and id is read as an int between creatorName and imgData.
     */
    public PariseSpecialReply(Parcel in) {
        createTime = in.readLong();
        creatorPuid = in.readString();
        name = in.readString();
        openUrl = in.readString();
        creatorId = in.readString();
        creatorName = in.readString();
        id = in.readInt();
        // Returns null when a null imgData list was written.
        imgData = in.createTypedArrayList(TopicImage.CREATOR);
        title = in.readString();
        content = in.readString();
        circleId = in.readString();
    }

    /**
     * Required under this exact name so Parcel can rebuild PariseSpecialReply objects.
     */
    public static final Creator<PariseSpecialReply> CREATOR = new Creator<PariseSpecialReply>() {
        @Override
        public PariseSpecialReply createFromParcel(Parcel in) {
            return new PariseSpecialReply(in);
        }

        @Override
        public PariseSpecialReply[] newArray(int size) {
            return new PariseSpecialReply[size];
        }
    };

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<TopicImage> getImgData() {
        return imgData;
    }

    public void setImgData(List<TopicImage> imgData) {
        this.imgData = imgData;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(createTime);
        dest.writeString(creatorPuid);
        dest.writeString(name);
        dest.writeString(openUrl);
        dest.writeString(creatorId);
        dest.writeString(creatorName);
        dest.writeInt(id);
        dest.writeTypedList(imgData);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(circleId);
    }
}
