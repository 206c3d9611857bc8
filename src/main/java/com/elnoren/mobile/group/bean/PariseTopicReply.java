/*
 * Holds one reply in a topic thread (author, position, the reply it answers, images and
 * attachments) so it can be passed between Android components as a Parcelable. Values go in
 * through plain setters. writeToParcel flattens all sixteen fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order. A new field
 * must be added at the same position in both methods.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;

import java.util.List;

public class PariseTopicReply implements Parcelable{

    private List<Attachment> attachment;

	/**
	 * Starts as an empty string only for objects built with the no-argument constructor. The
	 * Parcel constructor overwrites it and yields null when null was written.
	 */
	private String content = "";
    private long createTime;
    private int creatorId;
    private String creatorName;
    private String floor;
    private int id;
    private int parent_id;
    private int topic_id;
    private String photo;
    /**
     * A whole nested reply object, kept alongside the separate replyToUid and replyToName fields
     * and parcelled as a complete object rather than by id.
     */
    private TopicReply replyTo;
    private int replyToUid;
    private String replyToName;

    private List<TopicImage> imgData;

    private String createrFacility;

	private String creatorPuid;

    public PariseTopicReply() {
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public String getContent() {
        return content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public String getFloor() {
		return floor;
	}

	public int getId() {
		return id;
	}

	public List<TopicImage> getImgData() {
		return imgData;
	}

	public int getParent_id() {
		return parent_id;
	}

    public String getPhoto() {
        return photo;
    }

    public TopicReply getReplyTo() {
        return replyTo;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public int getReplyToUid() {
        return replyToUid;
    }

	public int getTopic_id() {
		return topic_id;
	}

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setContent(String content) {
        this.content = content;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImgData(List<TopicImage> imgData) {
		this.imgData = imgData;
	}

	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setReplyTo(TopicReply replyTo) {
        this.replyTo = replyTo;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    public void setReplyToUid(int replyToUid) {
        this.replyToUid = replyToUid;
    }

	public void setTopic_id(int topic_id) {
		this.topic_id = topic_id;
	}

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each read consumes the next
     * slot, so a mismatch in order or type, such as reading an int where a long was written,
     * shifts every later value.
     */
    public PariseTopicReply(Parcel source) {
        content = source.readString();
        createTime = source.readLong();
        creatorId = source.readInt();
        creatorName = source.readString();
        floor = source.readString();
        id = source.readInt();
        parent_id = source.readInt();
        topic_id = source.readInt();
        photo = source.readString();
        // readParcelable needs a class loader that can find TopicReply, so the loader of
        // TopicReply itself is used. A null written by writeParcelable comes back as null.
        replyTo = source.readParcelable(TopicReply.class.getClassLoader());
        replyToUid = source.readInt();
        replyToName = source.readString();
        // createTypedArrayList builds a new ArrayList with the element CREATOR. If the list was
        // written as null it returns null rather than an empty list.
        imgData = source.createTypedArrayList(TopicImage.CREATOR);
        createrFacility = source.readString();
        attachment = source.createTypedArrayList(Attachment.CREATOR);
		creatorPuid = source.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeInt(creatorId);
        dest.writeString(creatorName);
        dest.writeString(floor);
        dest.writeInt(id);
        dest.writeInt(parent_id);
        dest.writeInt(topic_id);
        dest.writeString(photo);
        dest.writeParcelable(replyTo, flags);
        dest.writeInt(replyToUid);
        dest.writeString(replyToName);
        dest.writeTypedList(imgData);
        dest.writeString(createrFacility);
        dest.writeTypedList(attachment);
		dest.writeString(creatorPuid);
    }

    /**
     * The Parcelable framework looks up this static CREATOR field by name to rebuild instances.
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the requested size.
     */
    public static final Creator<PariseTopicReply> CREATOR = new Creator<PariseTopicReply>() {
        @Override
        public PariseTopicReply createFromParcel(Parcel source) {
            return new PariseTopicReply(source);
        }

        @Override
        public PariseTopicReply[] newArray(int size) {
            return new PariseTopicReply[size];
        }
    };
}
