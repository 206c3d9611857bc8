/*
 * One note item from the recommendation feed. Gson fills the non-transient fields from a
 * Resource's content string, and with default settings it skips the transient ones.
 * parseRecommendList sets the transient image items, attachment keys and page counters after
 * decoding. RecommendAnalyzer reads timeTag and resets it. The Parcelable form covers only the
 * non-transient fields, so after a Parcel round trip the transient ones are back at their defaults
 * and must be set again.
 */
package com.elnoren.mobile.study.home.mainpage2.recommend.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

public class RecommendNote implements Parcelable {

    private String cid;
    private String createrId;
    private String createrPuid;
    private String createrName;
    private String coverImg;
    private String title;
    private String content;
    /**
     * Plain image urls; buildImageItems turns them into image items placed after any video items.
     */
    private List<String> imgs;
    private int isRtf;
    private int praiseCount;//点赞数
    private int reply_count;
    /**
     * During parsing buildImageItems removes type-29 entries from this list, so afterwards it
     * holds only the other attachments.
     */
    private List<Attachment> attachment;
    private String shareUrl;
    private long updateTime;
    private int isPraise;
    private boolean isFollow;
    private String logo;
    /**
     * The field name keeps its capital first letter; Gson's default naming maps it to a JSON key
     * with the same spelling.
     */
    private String MicroapplicationUrl;
    private String microName;
    /**
     * resolveResourceKeys checks for values 1 and 2 only when the first attachment has type 25.
     */
    private int atSourceType;

    private transient int wCardNumber;//	整站关注卡片数	number
    private transient int wContributorNumber;//	整站贡献者用户数	number
    private transient int zCardNumber;//	专业关注卡片数	number
    private transient int zContributorNumber;//	专业贡献者用户数	number

    /**
     * Built at parse time by buildImageItems; null before that and after unparcelling.
     */
    private transient List<ImageItem> imageItems;

    /**
     * Both keys are set only when resolveResourceKeys returns exactly two values; otherwise they
     * stay null.
     */
    private transient String attResCataId;
    private transient String attResKey;

    /**
     * On the System.currentTimeMillis scale; 0 or below means unset. RecommendAnalyzer treats a
     * value at least 1000 ms old as expired, reports the item and sets this back to 0.
     */
    private transient long timeTag;

    public RecommendNote() {

    }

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

    public String getCid() {
        return cid;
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

    public String getCreaterPuid() {
        return createrPuid;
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

    public int getIsRtf() {
        return isRtf;
    }

    public String getLogo() {
        return logo;
    }

    public String getMicroName() {
        return microName;
    }

    public String getMicroapplicationUrl() {
        return MicroapplicationUrl;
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

    public long getUpdateTime() {
        return updateTime;
    }

    public int getwCardNumber() {
        return wCardNumber;
    }

    public int getwContributorNumber() {
        return wContributorNumber;
    }

    public int getzCardNumber() {
        return zCardNumber;
    }

    public int getzContributorNumber() {
        return zContributorNumber;
    }

    public boolean isFollow() {
        return isFollow;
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

    public void setCid(String cid) {
        this.cid = cid;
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

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setFollow(boolean follow) {
        isFollow = follow;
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

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMicroName(String microName) {
        this.microName = microName;
    }

    public void setMicroapplicationUrl(String microapplicationUrl) {
        MicroapplicationUrl = microapplicationUrl;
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

    /**
     * A positive value starts the expiry clock that RecommendAnalyzer checks, and 0 stops it.
     */
    public void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setwCardNumber(int wCardNumber) {
        this.wCardNumber = wCardNumber;
    }

    public void setwContributorNumber(int wContributorNumber) {
        this.wContributorNumber = wContributorNumber;
    }

    public void setzCardNumber(int zCardNumber) {
        this.zCardNumber = zCardNumber;
    }

    public void setzContributorNumber(int zContributorNumber) {
        this.zContributorNumber = zContributorNumber;
    }

    /**
     * Writes the twenty non-transient fields in declaration order. The Parcel constructor must
     * read them in the same order with matching calls: a string list, a typed list, a long and one
     * byte for the boolean.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cid);
        dest.writeString(this.createrId);
        dest.writeString(this.createrPuid);
        dest.writeString(this.createrName);
        dest.writeString(this.coverImg);
        dest.writeString(this.title);
        dest.writeString(this.content);
        // writeStringList and createStringArrayList keep a null list as null.
        dest.writeStringList(this.imgs);
        dest.writeInt(this.isRtf);
        dest.writeInt(this.praiseCount);
        dest.writeInt(this.reply_count);
        dest.writeTypedList(this.attachment);
        dest.writeString(this.shareUrl);
        dest.writeLong(this.updateTime);
        dest.writeInt(this.isPraise);
        // isFollow is written as one byte, and any non-zero value reads back as true.
        dest.writeByte(this.isFollow ? (byte) 1 : (byte) 0);
        dest.writeString(this.logo);
        dest.writeString(this.MicroapplicationUrl);
        dest.writeString(this.microName);
        dest.writeInt(this.atSourceType);
    }

    public RecommendNote(Parcel in) {
        this.cid = in.readString();
        this.createrId = in.readString();
        this.createrPuid = in.readString();
        this.createrName = in.readString();
        this.coverImg = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.imgs = in.createStringArrayList();
        this.isRtf = in.readInt();
        this.praiseCount = in.readInt();
        this.reply_count = in.readInt();
        // Rebuilds each attachment with Attachment.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.shareUrl = in.readString();
        this.updateTime = in.readLong();
        this.isPraise = in.readInt();
        this.isFollow = in.readByte() != 0;
        this.logo = in.readString();
        this.MicroapplicationUrl = in.readString();
        this.microName = in.readString();
        this.atSourceType = in.readInt();
    }

    /**
     * Android uses this static CREATOR to rebuild notes from a Parcel and to size arrays of them.
     */
    public static final Creator<RecommendNote> CREATOR = new Creator<RecommendNote>() {
        @Override
        public RecommendNote createFromParcel(Parcel source) {
            return new RecommendNote(source);
        }

        @Override
        public RecommendNote[] newArray(int size) {
            return new RecommendNote[size];
        }
    };
}
