/*
 * Holds one forum topic as a Parcelable so it can be passed between Android components. It carries
 * the topic's author, counts, images, attachments, tags, prefixes, score and reply details. Data
 * arrives either through setters or from a Parcel. writeToParcel lays out every field in one fixed
 * order, and both the Parcel constructor (used by CREATOR to make new instances) and
 * readFromParcel (which refills an existing one) read them back in that same order. Nested objects
 * are resolved with their own class loaders, and lists with each element type's CREATOR.
 */
package com.elnoren.mobile.group.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Circle;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.ScoreItem;
import com.elnoren.mobile.group.bean.TopicRepleCheckBean;

import java.util.List;

public class TopicCheck implements Parcelable{
    /**
     * The nested objects (group, topicBody, lastReply, userAuth, circle, score, topic) may be
     * null: writeParcelable records a null marker and readParcelable returns null for it.
     */
    private Group group;
    private TopicBody topicBody;
    private int choice;
    private String content;
    /**
     * Lists are written with writeTypedList and rebuilt with createTypedArrayList. A null list
     * round-trips as null, and an empty one comes back as a new empty ArrayList rather than the
     * same instance.
     */
    private List<TopicImage> content_imgs;
    private int createrId;
    private String createrName;
    private long create_time;
    /**
     * id, the two timestamps, root_id and topic_id are longs on both sides of the Parcel.
     * Narrowing any of them to int would need the matching change on the read side too.
     */
    private long id;
    private int isPraise;
    private LastReply lastReply;
    private String photo;
    private int praise_count;
    private int reply_count;
    private String title;
    private long update_time;
    private UserAuth userAuth;
    private String createrFacility;
    private int folderId;
    private Circle circle;
    private ScoreItem score;
    private int top;
    private int isRepost;
    private int type;
    private List<Attachment> attachment;
    private int readPersonCount; //已阅读人数
    private String shareUrl; //帖子分享url
    private int alreadlyRead;
    private String uuid;
    private String bbsid;
    /**
     * Stored under the name createrPuid but exposed as getCreate_puid; setCreate_puid and
     * setCreaterPuid both write this one field.
     */
    private String createrPuid;
    private int remind;
    private List<PrefixItem> prefix;
    private List<TopicTagsInfo> label;
    private TopicRepleCheckBean topic;
    private long root_id;
    private long topic_id;
    /**
     * Last value in the Parcel layout. A new field appended after it must be added at the end of
     * writeToParcel, the Parcel constructor and readFromParcel alike.
     */
    private int isAttachmentFold;

    public int getAlreadlyRead() {
        return alreadlyRead;
    }

    /**
     * @return  附件list
     */
    public List<Attachment> getAttachment() {
        return attachment;
    }
    public String getBbsid(){
        return bbsid;
    }
    public int getChoice() {
        return choice;
    }

    public Circle getCircle() {
        return circle;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object and in the
     * next writeToParcel.
     */
    public List<TopicImage> getContent_imgs() {
        return content_imgs;
    }

    /**
     * Returns createrPuid despite the different name.
     */
    public String getCreate_puid() {
        return createrPuid;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }


    public int getFolderId() {
        return folderId;
    }

    public Group getGroup() {
        return group;
    }

    public long getId() {
        return id;
    }

    public int getIsAttachmentFold() {
        return isAttachmentFold;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public List<TopicTagsInfo> getLabel() {
        return label;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public List<PrefixItem> getPrefix() {
        return prefix;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public int getRemind() {
        return remind;
    }

    public int getReply_count() {
        return reply_count;
    }

    public long getRoot_id() {
        return root_id;
    }

    public ScoreItem getScore() {
        return score;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public int getTop() {
        return top;
    }

    public TopicRepleCheckBean getTopic() {
        return topic;
    }

    public TopicBody getTopicBody() {
        return topicBody;
    }

    public long getTopic_id() {
        return topic_id;
    }

    public int getType() {
        return type;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public String getUuid(){
        return uuid;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Refills this existing object from a Parcel, overwriting every field in exactly the
     * writeToParcel order. It reads the same sequence as the Parcel constructor, so a layout
     * change has to be made in both places. Unlike CREATOR, it allocates no new TopicCheck.
     */
    public void readFromParcel(Parcel source){
        this.group = source.readParcelable(Group.class.getClassLoader());
        this.topicBody = source.readParcelable(TopicBody.class.getClassLoader());
        this.choice = source.readInt();
        this.content = source.readString();
        // createTypedArrayList reads the length written by writeTypedList, then one element per
        // entry through TopicImage.CREATOR. A written length of 3 yields a new ArrayList of three
        // images; -1 yields null.
        this.content_imgs = source.createTypedArrayList(TopicImage.CREATOR);
        this.createrId = source.readInt();
        this.createrName = source.readString();
        this.create_time = source.readLong();
        this.id = source.readLong();
        this.isPraise = source.readInt();
        this.lastReply = source.readParcelable(LastReply.class.getClassLoader());
        this.photo = source.readString();
        this.praise_count = source.readInt();
        this.reply_count = source.readInt();
        this.title = source.readString();
        this.update_time = source.readLong();
        this.userAuth = source.readParcelable(UserAuth.class.getClassLoader());
        this.createrFacility = source.readString();
        this.folderId = source.readInt();
        this.circle = source.readParcelable(Circle.class.getClassLoader());
        this.score = source.readParcelable(ScoreItem.class.getClassLoader());
        this.top = source.readInt();
        this.isRepost = source.readInt();
        this.type = source.readInt();
        this.attachment = source.createTypedArrayList(Attachment.CREATOR);
        this.readPersonCount = source.readInt();
        this.shareUrl = source.readString();
        this.alreadlyRead = source.readInt();
        this.uuid = source.readString();
        this.bbsid = source.readString();
        this.createrPuid = source.readString();
        this.remind = source.readInt();
        // prefix and label are read back to back. Swapping their order on one side would feed
        // PrefixItem data to the TopicTagsInfo CREATOR.
        this.prefix = source.createTypedArrayList(PrefixItem.CREATOR);
        this.label = source.createTypedArrayList(TopicTagsInfo.CREATOR);
        // Read with the TopicRepleCheckBean class loader, matching the writeParcelable call near
        // the end of writeToParcel.
        this.topic = source.readParcelable(TopicRepleCheckBean.class.getClassLoader());
        this.root_id = source.readLong();
        this.topic_id = source.readLong();
        this.isAttachmentFold = source.readInt();
    }
    public void setAlreadlyRead(int alreadlyRead) {
        this.alreadlyRead = alreadlyRead;
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_imgs(List<TopicImage> content_imgs) {
        this.content_imgs = content_imgs;
    }

    /**
     * Writes createrPuid, the same field as setCreaterPuid below; either setter works, and the
     * later call wins.
     */
    public void setCreate_puid(String create_puid) {
        this.createrPuid = create_puid;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsAttachmentFold(int isAttachmentFold) {
        this.isAttachmentFold = isAttachmentFold;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    public void setLabel(List<TopicTagsInfo> pLabel) {
        label = pLabel;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setPrefix(List<PrefixItem> prefix) {
        this.prefix = prefix;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setTopicBody(TopicBody topicBody) {
        this.topicBody = topicBody;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Defines the Parcel layout: every field in a fixed order, one call per field, with the flags
     * value f passed on to each nested Parcelable. A reader must consume the values in the same
     * sequence and with matching types (writeInt/readInt, writeLong/readLong,
     * writeString/readString). Otherwise every later field reads shifted, wrong-typed data.
     */
    @Override
    public void writeToParcel(Parcel dest, int f) {
        dest.writeParcelable(this.group, f);
        dest.writeParcelable(this.topicBody, f);
        dest.writeInt(this.choice);
        dest.writeString(this.content);
        // A null content_imgs is written as a -1 length, which the read side turns back into null.
        dest.writeTypedList(this.content_imgs);
        dest.writeInt(this.createrId);
        dest.writeString(this.createrName);
        dest.writeLong(this.create_time);
        dest.writeLong(this.id);
        dest.writeInt(this.isPraise);
        dest.writeParcelable(this.lastReply, f);
        dest.writeString(this.photo);
        dest.writeInt(this.praise_count);
        dest.writeInt(this.reply_count);
        dest.writeString(this.title);
        dest.writeLong(this.update_time);
        dest.writeParcelable(this.userAuth, f);
        dest.writeString(this.createrFacility);
        dest.writeInt(this.folderId);
        dest.writeParcelable(this.circle, f);
        dest.writeParcelable(this.score, f);
        dest.writeInt(this.top);
        dest.writeInt(this.isRepost);
        dest.writeInt(this.type);
        dest.writeTypedList(this.attachment);
        dest.writeInt(this.readPersonCount);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.alreadlyRead);
        dest.writeString(this.uuid);
        dest.writeString(this.bbsid);
        dest.writeString(this.createrPuid);
        dest.writeInt(this.remind);
        dest.writeTypedList(this.prefix);
        dest.writeTypedList(this.label);
        dest.writeParcelable(this.topic, f);
        // root_id and topic_id go out as two consecutive longs. Swapping them on either side would
        // silently exchange the two ids, since both have the same type.
        dest.writeLong(this.root_id);
        dest.writeLong(this.topic_id);
        dest.writeInt(this.isAttachmentFold);
    }

    /**
     * Leaves every reference field null and every number 0 until setters run.
     */
    public TopicCheck() {
    }

    /**
     * Used by CREATOR. It reads the same sequence as readFromParcel, so any layout change must be
     * mirrored here, in readFromParcel and in writeToParcel.
     */
    public TopicCheck(Parcel in) {
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.topicBody = in.readParcelable(TopicBody.class.getClassLoader());
        this.choice = in.readInt();
        this.content = in.readString();
        this.content_imgs = in.createTypedArrayList(TopicImage.CREATOR);
        this.createrId = in.readInt();
        this.createrName = in.readString();
        this.create_time = in.readLong();
        this.id = in.readLong();
        this.isPraise = in.readInt();
        this.lastReply = in.readParcelable(LastReply.class.getClassLoader());
        this.photo = in.readString();
        this.praise_count = in.readInt();
        this.reply_count = in.readInt();
        this.title = in.readString();
        this.update_time = in.readLong();
        this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        this.createrFacility = in.readString();
        this.folderId = in.readInt();
        this.circle = in.readParcelable(Circle.class.getClassLoader());
        this.score = in.readParcelable(ScoreItem.class.getClassLoader());
        this.top = in.readInt();
        this.isRepost = in.readInt();
        this.type = in.readInt();
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.readPersonCount = in.readInt();
        this.shareUrl = in.readString();
        this.alreadlyRead = in.readInt();
        this.uuid = in.readString();
        this.bbsid = in.readString();
        this.createrPuid = in.readString();
        this.remind = in.readInt();
        this.prefix = in.createTypedArrayList(PrefixItem.CREATOR);
        this.label = in.createTypedArrayList(TopicTagsInfo.CREATOR);
        this.topic = in.readParcelable(TopicRepleCheckBean.class.getClassLoader());
        this.root_id = in.readLong();
        this.topic_id = in.readLong();
        this.isAttachmentFold = in.readInt();
    }

    /**
     * Framework hook for rebuilding TopicCheck objects, and arrays of them, from a Parcel.
     * newArray returns an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<TopicCheck> CREATOR = new Parcelable.Creator<TopicCheck>() {
        @Override
        public TopicCheck createFromParcel(Parcel source) {
            return new TopicCheck(source);
        }

        @Override
        public TopicCheck[] newArray(int size) {
            return new TopicCheck[size];
        }
    };
}
