/*
 * Holds one notice: text, images, sender, recipient names, read and praise counters, and nested
 * attachments. createTitle picks a display title from the first non-empty of title, content and
 * images, and getToNameStr joins the recipient names into one line. Identity rests on id alone
 * through equals and hashCode. The object crosses components as a Parcelable, so writeToParcel and
 * the Parcel constructor must keep one field order. Attachment builds it with Gson from an
 * "att_notice" object, and list_attachment holds Attachment objects again, so notices and
 * attachments can nest.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeInfo implements Parcelable {
    private int id;
    private String logo;
    private String title;
    private String content;
    /* 多个 */
    private List<TopicImage> imgs;
    private int send_sign;
    private int createrId;
    /* 发送总人数 */
    private int count_all;
    /* 已读人数 */
    private int count_read;
    private int isread;
    private long insertTime;
    private String createrName;
    private List<String> toNames;
    private int isPraise;
    /* 赞数 */
    private int praise_count;
    /* 评论数 */
    private int reply_count;
    private String toclazzs;
    /**
     * Starts false on a new instance and is parcelled as a single byte, 1 for true and 0 for
     * false.
     */
    private boolean praiseing = false;
    private int status;
    private String tag;
    /* 多个附件 */
    private ArrayList<Attachment> list_attachment;

    /**
     * A single string kept beside list_attachment; the two are stored and parcelled separately,
     * and nothing here converts one into the other.
     */
    private String attachment;

    private int sourceType;

    private String shareUrl;

    /**
     * Example: an empty title with 60 characters of content gives the first 45 characters plus
     * "...", 48 characters in all. Content of 50 characters or fewer is returned whole, so a title
     * built from content never exceeds 50 characters.
     */
    public String createTitle() {

        // TextUtils.isEmpty treats null and "" alike, so a null title falls through to content in
        // the same way as an empty one.
        if (!TextUtils.isEmpty(title)) {
            return title;
        } else if (!TextUtils.isEmpty(content)) {
            if (content.length() > 50) {
                return content.substring(0, 45) + "...";
            } else {
                return content;
            }
        } else if (imgs != null && !imgs.isEmpty()) {
            return "【图】";
        } else {
            return "通知";
        }

    }

    public NoticeInfo() {
    }

    public NoticeInfo(Parcel in) {
        id = in.readInt();
        logo = in.readString();
        title = in.readString();
        content = in.readString();
        // createTypedArrayList gives null when a null list was written, so imgs and
        // list_attachment come back null rather than empty.
        imgs = in.createTypedArrayList(TopicImage.CREATOR);
        send_sign = in.readInt();
        createrId = in.readInt();
        count_all = in.readInt();
        count_read = in.readInt();
        insertTime = in.readLong();
        createrName = in.readString();
        toNames = in.createStringArrayList();
        isread = in.readInt();
        isPraise = in.readInt();
        praise_count = in.readInt();
        reply_count = in.readInt();
        praiseing = in.readByte() != 0;
        // Each Attachment read here may read its own nested NoticeInfo through Attachment's
        // CREATOR.
        list_attachment = in.createTypedArrayList(Attachment.CREATOR);
        attachment = in.readString();
        tag = in.readString();
        sourceType = in.readInt();
        shareUrl = in.readString();
        status = in.readInt();
    }

    public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel in) {
            return new NoticeInfo(in);
        }

        @Override
        public NoticeInfo[] newArray(int size) {
            return new NoticeInfo[size];
        }
    };

    public String getAttachment() {
        return attachment;
    }

    public String getContent() {
        return content;
    }

    public int getCount_all() {
        return count_all;
    }

    public int getCount_read() {
        return count_read;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public int getId() {
        return id;
    }

    public List<TopicImage> getImgs() {
        return imgs;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsread() {
        return isread;
    }

    public String getLogo() {
        return logo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public int getSend_sign() {
        return send_sign;
    }

    public String getShareUrl() {
        return shareUrl;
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

    /**
     * Example: ["A","B"] gives "A、B", and a null or empty list gives "". The separator is one
     * character, so deleting the last character removes exactly the trailing separator.
     */
    public String getToNameStr() {
        StringBuilder builder = new StringBuilder();
        if (toNames == null || toNames.isEmpty()) {
            return builder.toString();
        }
        for (String toName : toNames) {
            builder.append(toName);
            builder.append("、");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public List<String> getToNames() {
        return toNames;
    }

    public boolean isPraiseing() {
        return praiseing;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount_all(int count_all) {
        this.count_all = count_all;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgs(List<TopicImage> imgs) {
        this.imgs = imgs;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public void setList_attachment(ArrayList<Attachment> list_attachment) {
        this.list_attachment = list_attachment;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setPraiseing(boolean praiseing) {
        this.praiseing = praiseing;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public void setSend_sign(int send_sign) {
        this.send_sign = send_sign;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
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

    public void setToNames(List<String> toNames) {
        this.toNames = toNames;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares only id, so two notices with the same id are equal even when their
        // text or counters differ; list lookups and hash sets therefore match by id.
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        NoticeInfo that = (NoticeInfo) obj;

        return id == that.id;
    }

    @Override
    public int hashCode() {
        // Returns id itself, so equal notices always share a hash code.
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(logo);
        dest.writeString(title);
        dest.writeString(content);
        // writeTypedList accepts a null list and writes a marker that the constructor reads back
        // as null.
        dest.writeTypedList(imgs);
        dest.writeInt(send_sign);
        dest.writeInt(createrId);
        dest.writeInt(count_all);
        dest.writeInt(count_read);
        dest.writeLong(insertTime);
        dest.writeString(createrName);
        dest.writeStringList(toNames);
        dest.writeInt(isread);
        dest.writeInt(isPraise);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        // Stored as one byte; the constructor treats any non-zero byte as true.
        dest.writeByte((byte) (praiseing ? 1 : 0));
        dest.writeTypedList(list_attachment);
        dest.writeString(attachment);
        dest.writeString(tag);
        dest.writeInt(sourceType);
        dest.writeString(shareUrl);
        dest.writeInt(status);
    }
}
