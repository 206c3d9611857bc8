/*
 * Holds one recommended topic's fields and moves them between Android components as a Parcelable.
 * writeToParcel writes every non-transient field in a fixed sequence, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence, so the two must be changed
 * together. The transient fields are never written to the parcel, so a copy rebuilt from a parcel
 * has them null or zero until a caller sets them again. The rest are plain getters and setters
 * with no checks, so any value, including null lists, is stored as given.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;

import java.util.List;

/**
 * Mutable bean: each setter replaces its field directly, and the list getters return the stored
 * list objects themselves rather than copies, so changes made through them affect this instance.
 */
public class RecommendTopic implements Parcelable {
    private String id;
    private String coverImg;
    private String circleId;
    private String circleName;
    private int mem_count;
    private int topic_Count;
    private int praiseCount;
    private int reply_count;
    private String uuid;
    private String title;
    private String content;
    private String shareUrl;
    private String createrId;
    private String createrPuid;
    private String createrName;
    private String createrPic;
    private String bbsid;
    private List<String> imgs;// 图片
    private List<Attachment> attachment;
    private long updateTime;
    private int joinState;
    private int isPraise;
    private int atSourceType;

    // 解析数据，自己组装的字段
    private transient String attResKey;
    /**
     * Being transient, these fields are skipped by Java serialization, and writeToParcel does not
     * write them either, so they live only on this object instance.
     */
    private transient String attResCataId;
    private transient Group group;// 用于存放话题对应的圈子
    /**
     * timeTag exists only in memory and defaults to 0; it is separate from updateTime, which is
     * the timestamp that does cross the parcel.
     */
    private transient long timeTag;
    private transient List<ImageItem> imageItems;


    /**
     * Returning 0 declares that the parcel holds no file descriptors, which matches the strings,
     * ints, longs and lists written below.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getAtSourceType() {

        return atSourceType;
    }

    public String getAttResCataId() {
        return attResCataId;
    }

    public String getAttResKey() {
        return attResKey;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getContent() {
        return content;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getCreaterPic() {
        return createrPic;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public Group getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public List<ImageItem> getImageItems() {
        return imageItems;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getJoinState() {
        return joinState;
    }

    public int getMem_count() {
        return mem_count;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getReply_count() {
        return reply_count;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public String getTitle() {
        return title;
    }

    public int getTopic_Count() {
        return topic_Count;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAtSourceType(int atSourceType) {
        this.atSourceType = atSourceType;
    }

    public void setAttResCataId(String attResCataId) {
        this.attResCataId = attResCataId;
    }

    public void setAttResKey(String attResKey) {
        this.attResKey = attResKey;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreaterPic(String createrPic) {
        this.createrPic = createrPic;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageItems(List<ImageItem> imageItems) {
        this.imageItems = imageItems;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setJoinState(int joinState) {
        this.joinState = joinState;
    }

    public void setMem_count(int mem_count) {
        this.mem_count = mem_count;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopic_Count(int topic_Count) {
        this.topic_Count = topic_Count;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: four strings, four ints, nine strings, then imgs,
        // attachment, updateTime and three ints. Inserting, removing or reordering a line needs
        // the same change in RecommendTopic(Parcel), otherwise every later field is read from the
        // wrong slot.
        dest.writeString(this.id);
        dest.writeString(this.coverImg);
        dest.writeString(this.circleId);
        dest.writeString(this.circleName);
        dest.writeInt(this.mem_count);
        dest.writeInt(this.topic_Count);
        dest.writeInt(this.praiseCount);
        dest.writeInt(this.reply_count);
        dest.writeString(this.uuid);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.shareUrl);
        dest.writeString(this.createrId);
        dest.writeString(this.createrPuid);
        dest.writeString(this.createrName);
        dest.writeString(this.createrPic);
        dest.writeString(this.bbsid);
        // Android's Parcel stores a null list as length -1, and createStringArrayList and
        // createTypedArrayList turn that back into null, so null lists round-trip as null rather
        // than empty. writeTypedList writes each Attachment through its own writeToParcel, so
        // Attachment's layout becomes part of this one.
        dest.writeStringList(this.imgs);
        dest.writeTypedList(this.attachment);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.joinState);
        dest.writeInt(this.isPraise);
        dest.writeInt(this.atSourceType);
    }

    /**
     * Leaves every field null or zero; callers fill it through the setters.
     */
    public RecommendTopic() {
    }

    /**
     * Each read consumes the next slot, so this sequence must mirror writeToParcel line for line;
     * the transient fields are not restored and stay null or zero.
     */
    public RecommendTopic(Parcel in) {
        this.id = in.readString();
        this.coverImg = in.readString();
        this.circleId = in.readString();
        this.circleName = in.readString();
        this.mem_count = in.readInt();
        this.topic_Count = in.readInt();
        this.praiseCount = in.readInt();
        this.reply_count = in.readInt();
        this.uuid = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.shareUrl = in.readString();
        this.createrId = in.readString();
        this.createrPuid = in.readString();
        this.createrName = in.readString();
        this.createrPic = in.readString();
        this.bbsid = in.readString();
        this.imgs = in.createStringArrayList();
        // Each list element is rebuilt through Attachment.CREATOR.
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.updateTime = in.readLong();
        this.joinState = in.readInt();
        this.isPraise = in.readInt();
        this.atSourceType = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, for example when a
     * RecommendTopic is read back out of a Bundle; createFromParcel just delegates to the Parcel
     * constructor.
     */
    public static final Creator<RecommendTopic> CREATOR = new Creator<RecommendTopic>() {
        @Override
        public RecommendTopic createFromParcel(Parcel source) {
            return new RecommendTopic(source);
        }

        @Override
        public RecommendTopic[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework fills when
            // unparcelling arrays of topics.
            return new RecommendTopic[size];
        }
    };
}
