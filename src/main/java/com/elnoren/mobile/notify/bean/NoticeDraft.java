/*
 * Holds a notice draft and moves it between Android components as a Parcelable. It covers text and
 * rich-text content, attachments, recipients, int status fields, version data and a list of
 * NoticeInfo replies. writeToParcel and the Parcel constructor handle twenty-six fields in one
 * shared order that differs from the declaration order. The no-argument constructor builds an
 * empty draft that callers fill through setters.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.NoticeInfo;

import java.util.ArrayList;

public class NoticeDraft implements Parcelable {

    // not written to the parcel
    private long sendTime;
    private String attachment;
    private String content;
    private int deleted;
    private int id;
    private long insertTime;
    /**
     * isRtf is an int stored next to content and rtf_content. Nothing here keeps them consistent
     * or chooses between the two content fields.
     */
    private int isRtf;
    private String puid;
    private String rtf_content;
    private int source;
    private int sourceType;
    private int status;
    private String title;
    private String toreceiver;
    private long updateTime;

    private String tocc;
    private int top;//置顶状态
    private String logo;
    private String uuid;
    private int version;
    private String replyFloor;
    private String noticeDraftParamVo;
    private String content_imgs;
    private int noticeId;
    private String noticeIdCode;
    private String tag;
    /**
     * Replies are parcelled as a typed list through NoticeInfo.CREATOR, so each nested NoticeInfo
     * is written in full inside this draft's parcel.
     */
    private ArrayList<NoticeInfo> reply;


    /**
     * Mirrors writeToParcel step for step. top comes between tocc and toreceiver, and
     * noticeDraftParamVo before replyFloor, unlike the declarations, so any new read must follow
     * the write order, not the field list.
     */
    public NoticeDraft(Parcel in) {
        attachment = in.readString();
        content = in.readString();
        deleted = in.readInt();
        id = in.readInt();
        insertTime = in.readLong();
        isRtf = in.readInt();
        puid = in.readString();
        rtf_content = in.readString();
        source = in.readInt();
        sourceType = in.readInt();
        status = in.readInt();
        title = in.readString();
        tocc = in.readString();
        top = in.readInt();
        toreceiver = in.readString();
        updateTime = in.readLong();
        logo = in.readString();
        uuid = in.readString();
        version = in.readInt();
        noticeDraftParamVo = in.readString();
        replyFloor = in.readString();
        // Gives null when a null reply list was written and an empty list for an empty one, so
        // getReply may return null after a round trip.
        reply = in.createTypedArrayList(NoticeInfo.CREATOR);
        content_imgs = in.readString();
        noticeId = in.readInt();
        noticeIdCode = in.readString();
        tag = in.readString();
    }

    /**
     * Every int and long starts at 0, and every string and the reply list start at null. No
     * defaults are filled in.
     */
    public NoticeDraft() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getContent() {
        return content;
    }

    public String getContent_imgs() {
        return content_imgs;
    }

    public int getDeleted() {
        return deleted;
    }

    public int getId() {
        return id;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public String getLogo() {
        return logo;
    }

    public String getNoticeDraftParamVo() {
        return noticeDraftParamVo;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public String getNoticeIdCode() {
        return noticeIdCode;
    }

    public String getPuid() {
        return puid;
    }

    public ArrayList<NoticeInfo> getReply() {
        return reply;
    }

    public String getReplyFloor() {
        return replyFloor;
    }

    public String getRtf_content() {
        return rtf_content;
    }

    /**
     * For a draft rebuilt from a Parcel this is 0 until setSendTime is called, because the parcel
     * format has no slot for it.
     */
    public long getSendTime() {
        return sendTime;
    }

    public int getSource() {
        return source;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getTocc() {
        return tocc;
    }

    public int getTop() {
        return top;
    }

    public String getToreceiver() {
        return toreceiver;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public int getVersion() {
        return version;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_imgs(String content_imgs) {
        this.content_imgs = content_imgs;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setNoticeDraftParamVo(String noticeDraftParamVo) {
        this.noticeDraftParamVo = noticeDraftParamVo;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public void setNoticeIdCode(String noticeIdCode) {
        this.noticeIdCode = noticeIdCode;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setReply(ArrayList<NoticeInfo> reply) {
        this.reply = reply;
    }

    public void setReplyFloor(String replyFloor) {
        this.replyFloor = replyFloor;
    }

    public void setRtf_content(String rtf_content) {
        this.rtf_content = rtf_content;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTocc(String tocc) {
        this.tocc = tocc;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setToreceiver(String toreceiver) {
        this.toreceiver = toreceiver;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * This sequence is the format shared with the Parcel constructor: twenty-six values, with ints
     * and longs mixed among strings. Skipping one value, or writing a long where the reader
     * expects an int, misaligns every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.attachment);
        dest.writeString(this.content);
        dest.writeInt(this.deleted);
        dest.writeInt(this.id);
        dest.writeLong(this.insertTime);
        dest.writeInt(this.isRtf);
        dest.writeString(this.puid);
        dest.writeString(this.rtf_content);
        dest.writeInt(this.source);
        dest.writeInt(this.sourceType);
        dest.writeInt(this.status);
        dest.writeString(this.title);
        dest.writeString(this.tocc);
        dest.writeInt(this.top);
        dest.writeString(this.toreceiver);
        dest.writeLong(this.updateTime);
        dest.writeString(this.logo);
        dest.writeString(this.uuid);
        dest.writeInt(this.version);
        dest.writeString(this.noticeDraftParamVo);
        dest.writeString(this.replyFloor);
        // writeTypedList takes null and stores a marker that the reader turns back into null. Each
        // element is written with its own writeToParcel.
        dest.writeTypedList(this.reply);
        dest.writeString(this.content_imgs);
        dest.writeInt(this.noticeId);
        dest.writeString(this.noticeIdCode);
        dest.writeString(this.tag);
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray returns a null-filled
     * array of the requested size.
     */
    public static final Creator<NoticeDraft> CREATOR = new Creator<NoticeDraft>() {
        @Override
        public NoticeDraft createFromParcel(Parcel in) {
            return new NoticeDraft(in);
        }

        @Override
        public NoticeDraft[] newArray(int size) {
            return new NoticeDraft[size];
        }
    };

}
