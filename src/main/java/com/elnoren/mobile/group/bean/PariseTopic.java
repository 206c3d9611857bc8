/*
 * Holds a group topic with praise and reply state: its group, body, circle, score, images,
 * attachments, last reply, author and timing data, plus flags such as top, repost and remind. It
 * is carried between Android components as a Parcelable. The only constructor reads from a Parcel,
 * so instances of this class come from unparcelling and are then adjusted through setters.
 * writeToParcel and the constructor walk the fields in the same declaration order. Images are
 * exposed only under the content_imgs accessor names.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Circle;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.UserAuth;

import java.util.List;

public class PariseTopic implements Parcelable {

    /**
     * group, topicBody, lastReply, userAuth, circle and score are nested Parcelables. Each is
     * written with writeParcelable and read back with its own class loader, and may be null.
     */
    private Group group;
    private TopicBody topicBody;
    private int choice;
    private String content;
    private List<TopicImage> imgData;
    private int creatorId;
    private String creatorName;
    /**
     * create_time and update_time are parcelled as longs; the other numeric fields, id included,
     * are 32-bit ints.
     */
    private long create_time;
    private int id;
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
    private Circle  circle;
    private ScoreItem score;
    private int top;
    private int isRepost;
    private int type;
    private List<Attachment> attachment;
    private int readPersonCount;//设置动态阅读人数
    private String shareUrl;
    private int alreadlyRead;
    private String create_puid;
    private int remind;


    /**
     * Reads the fields in declaration order, matching writeToParcel one for one. Because the
     * Parcel holds only raw values, reading update_time as an int or skipping folderId would shift
     * circle, score and everything after them into the wrong fields.
     */
    public PariseTopic(Parcel in) {
        group = in.readParcelable(Group.class.getClassLoader());
        topicBody = in.readParcelable(TopicBody.class.getClassLoader());
        choice = in.readInt();
        content = in.readString();
        // createTypedArrayList gives null for a list written as null, so getContent_imgs can
        // return null after unparcelling.
        imgData = in.createTypedArrayList(TopicImage.CREATOR);
        creatorId = in.readInt();
        creatorName = in.readString();
        create_time = in.readLong();
        id = in.readInt();
        isPraise = in.readInt();
        lastReply = in.readParcelable(LastReply.class.getClassLoader());
        photo = in.readString();
        praise_count = in.readInt();
        reply_count = in.readInt();
        title = in.readString();
        update_time = in.readLong();
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        createrFacility = in.readString();
        folderId = in.readInt();
        circle = in.readParcelable(Circle.class.getClassLoader());
        // ScoreItem's own parcelling decides how many bytes are consumed here, so a change to its
        // format shifts the top, isRepost and later reads.
        score = in.readParcelable(ScoreItem.class.getClassLoader());
        top = in.readInt();
        isRepost = in.readInt();
        type = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        readPersonCount = in.readInt();
        shareUrl = in.readString();
        alreadlyRead = in.readInt();
        create_puid = in.readString();
        remind = in.readInt();
    }

    /**
     * Parcel locates this field by the name CREATOR to rebuild PariseTopic objects, so the name
     * and modifiers must stay as they are.
     */
    public static final Creator<PariseTopic> CREATOR = new Creator<PariseTopic>() {
        @Override
        public PariseTopic createFromParcel(Parcel in) {
            return new PariseTopic(in);
        }

        @Override
        public PariseTopic[] newArray(int size) {
            return new PariseTopic[size];
        }
    };

    public int getAlreadlyRead() {
        return alreadlyRead;
    }

    public void setAlreadlyRead(int alreadlyRead) {
        this.alreadlyRead = alreadlyRead;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public int getChoice() {
        return choice;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The only accessors for imgData. The names differ from the field, but they read and write the
     * same list that is parcelled between content and creatorId.
     */
    public List<TopicImage> getContent_imgs() {
        return imgData;
    }

    public void setContent_imgs(List<TopicImage> content_imgs) {
        this.imgData = content_imgs;
    }

    public String getCreate_puid() {
        return create_puid;
    }

    public void setCreate_puid(String create_puid) {
        this.create_puid = create_puid;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public ScoreItem getScore() {
        return score;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public TopicBody getTopicBody() {
        return topicBody;
    }

    public void setTopicBody(TopicBody topicBody) {
        this.topicBody = topicBody;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
        dest.writeParcelable(topicBody, flags);
        dest.writeInt(choice);
        dest.writeString(content);
        // imgData is written here, not where getContent_imgs sits among the accessors, because its
        // position must match the constructor's read of it after content.
        dest.writeTypedList(imgData);
        dest.writeInt(creatorId);
        dest.writeString(creatorName);
        dest.writeLong(create_time);
        dest.writeInt(id);
        dest.writeInt(isPraise);
        dest.writeParcelable(lastReply, flags);
        dest.writeString(photo);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeString(title);
        dest.writeLong(update_time);
        dest.writeParcelable(userAuth, flags);
        dest.writeString(createrFacility);
        dest.writeInt(folderId);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(score, flags);
        dest.writeInt(top);
        dest.writeInt(isRepost);
        dest.writeInt(type);
        // writeTypedList(null) stores a -1 length, which the constructor's createTypedArrayList
        // turns back into a null attachment list.
        dest.writeTypedList(attachment);
        dest.writeInt(readPersonCount);
        dest.writeString(shareUrl);
        dest.writeInt(alreadlyRead);
        dest.writeString(create_puid);
        // remind is last in both methods, so a new field can be appended after it here and after
        // the matching read in the constructor without moving anything else.
        dest.writeInt(remind);
    }
}
