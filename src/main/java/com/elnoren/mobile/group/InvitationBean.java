/*
 * Holds one post: id, text, image string, creation time, creator name, puid, creator id and an
 * attachment list. The object can be passed through a Parcel. writeToParcel has two matching read
 * paths, the Parcel constructor used by CREATOR and readFromParcel, which refills an existing
 * instance. All three must keep the same field order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

public class InvitationBean implements Parcelable {

    /**
     * Parceled with writeTypedList and rebuilt with Attachment.CREATOR, so a null list comes back
     * as null and each element must be an Attachment.
     */
    private List<Attachment> attachment;
    private String content;
    private String content_imgs;/*图片*/
    private long create_time;/*创作时间*/
    private String createrName;/*创作者*/
    private int createrPuid;
    private int creater_id;
    private long id;/*创作id*/
    public InvitationBean() {
    }

    public int describeContents() {
        return 0;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public String getContent() {
        return content;
    }

    public String getContent_imgs() {
        return content_imgs;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getCreaterName() {
        return createrName;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public long getId() {
        return id;
    }

    /**
     * Overwrites every field of this instance in place, using the same reads in the same order as
     * InvitationBean(Parcel).
     */
    public void readFromParcel(Parcel source) {
        this.id = source.readLong();
        this.content = source.readString();
        this.content_imgs = source.readString();
        this.create_time = source.readLong();
        this.createrName = source.readString();
        this.createrPuid = source.readInt();
        this.creater_id = source.readInt();
        this.attachment = source.createTypedArrayList(Attachment.CREATOR);

    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_imgs(String content_imgs) {
        this.content_imgs = content_imgs;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public void setId(long id) {
        this.id = id;
    }
    /**
     * The write order is long, string, string, long, string, int, int, then the typed attachment
     * list last; both read paths must consume the values in this order or every later field
     * shifts.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.content);
        dest.writeString(this.content_imgs);
        dest.writeLong(this.create_time);
        dest.writeString(this.createrName);
        dest.writeInt(this.createrPuid);
        dest.writeInt(this.creater_id);
        dest.writeTypedList(this.attachment);
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<InvitationBean> CREATOR = new Parcelable.Creator<InvitationBean>() {
        public InvitationBean createFromParcel(Parcel in) {
            return new InvitationBean(in);
        }
        public InvitationBean[] newArray(int size) {
            return new InvitationBean[size];
        }
    };

    /**
     * Performs the same reads as readFromParcel, so any change to writeToParcel needs both places
     * updated together.
     */
    public InvitationBean(Parcel source) {
        this.id = source.readLong();
        this.content = source.readString();
        this.content_imgs = source.readString();
        this.create_time = source.readLong();
        this.createrName = source.readString();
        this.createrPuid = source.readInt();
        this.creater_id = source.readInt();
        this.attachment = source.createTypedArrayList(Attachment.CREATOR);
    }
}
