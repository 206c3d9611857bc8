/*
 * Carries a notice as a mutable bean (text, creator, counts, several int fields, images, share and
 * source links, recipients) and flattens it into an Android Parcel. writeToParcel and the
 * protected Parcel constructor visit the twenty-nine fields in one fixed order, with two string
 * lists among the ints, longs and strings. The CREATOR rebuilds a notice through that constructor.
 * The list getters and setters hand over the list object itself, so the notice and its caller
 * share it.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A notice carried as an attachment.
 */
public class AttNotice implements Parcelable {

    /**
     * allowComments and the is... fields are ints, not booleans, and nothing here limits them to 0
     * or 1; callers decide what each value means.
     */
    private int allowComments;
    private String content;
    /**
     * count_read and count_all are kept apart; nothing here keeps count_read at or below
     * count_all.
     */
    private int count_all;
    private int count_read;
    private int createrId;
    private String createrName;
    private int createrPuid;
    private String extendParam;
    private int folderId;
    /**
     * id and folderId are ints, while idCode is a separate String; none of them is checked for
     * uniqueness here.
     */
    private int id;
    private String idCode;
    /**
     * Either string list may be null. The Parcel keeps null apart from empty, so each list comes
     * back as it went in.
     */
    private List<String> imgs;
    /**
     * A long, so a value past the int range survives the Parcel; the unit is whatever callers
     * store.
     */
    private long insertTime;
    private int isPraise;
    private int isProcess;
    private int isRtf;
    private int isread;
    private String letterMode;
    private String logo;
    private int praise_count;
    private int reply_count;
    private int sendTag;
    private int send_sign;
    private String shareUrl;
    private int sourceType;
    private String sourceUrl;
    private String tag;
    private String title;
    private List<String> toNames;

    public AttNotice() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. One step out of place would, for example,
     * feed the content string into an int slot and misread everything after it.
     */
    protected AttNotice(Parcel in) {
        allowComments = in.readInt();
        content = in.readString();
        count_all = in.readInt();
        count_read = in.readInt();
        createrId = in.readInt();
        createrName = in.readString();
        createrPuid = in.readInt();
        extendParam = in.readString();
        folderId = in.readInt();
        id = in.readInt();
        idCode = in.readString();
        // createStringArrayList makes a new ArrayList, so after a round trip imgs is an ArrayList
        // and no longer the list that was written.
        imgs = in.createStringArrayList();
        insertTime = in.readLong();
        isPraise = in.readInt();
        isProcess = in.readInt();
        isRtf = in.readInt();
        isread = in.readInt();
        letterMode = in.readString();
        logo = in.readString();
        praise_count = in.readInt();
        reply_count = in.readInt();
        sendTag = in.readInt();
        send_sign = in.readInt();
        shareUrl = in.readString();
        sourceType = in.readInt();
        sourceUrl = in.readString();
        tag = in.readString();
        title = in.readString();
        toNames = in.createStringArrayList();
    }

    public int getAllowComments() {
        return allowComments;
    }

    public void setAllowComments(int allowComments) {
        this.allowComments = allowComments;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount_all() {
        return count_all;
    }

    public void setCount_all(int count_all) {
        this.count_all = count_all;
    }

    public int getCount_read() {
        return count_read;
    }

    public void setCount_read(int count_read) {
        this.count_read = count_read;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public String getExtendParam() {
        return extendParam;
    }

    public void setExtendParam(String extendParam) {
        this.extendParam = extendParam;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIdCode() {
        return idCode;
    }

    public void setIdCode(String idCode) {
        this.idCode = idCode;
    }

    /**
     * Returns the stored list itself, not a copy; adding to it changes this notice and what the
     * next writeToParcel sends.
     */
    public List<String> getImgs() {
        return imgs;
    }

    /**
     * Keeps the caller's list object, so later changes the caller makes to it show here too.
     */
    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public int getIsProcess() {
        return isProcess;
    }

    public void setIsProcess(int isProcess) {
        this.isProcess = isProcess;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public String getLetterMode() {
        return letterMode;
    }

    public void setLetterMode(String letterMode) {
        this.letterMode = letterMode;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getSendTag() {
        return sendTag;
    }

    public void setSendTag(int sendTag) {
        this.sendTag = sendTag;
    }

    public int getSend_sign() {
        return send_sign;
    }

    public void setSend_sign(int send_sign) {
        this.send_sign = send_sign;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Like getImgs, this returns the live list.
     */
    public List<String> getToNames() {
        return toNames;
    }

    public void setToNames(List<String> toNames) {
        this.toNames = toNames;
    }

    /**
     * 0 tells the framework that the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is not used; nothing written here is a nested Parcelable, so there is nothing to pass
     * it to.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(allowComments);
        dest.writeString(content);
        dest.writeInt(count_all);
        dest.writeInt(count_read);
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeInt(createrPuid);
        dest.writeString(extendParam);
        dest.writeInt(folderId);
        dest.writeInt(id);
        dest.writeString(idCode);
        // writeStringList writes the size and then each string, or a -1 marker for a null list.
        dest.writeStringList(imgs);
        dest.writeLong(insertTime);
        dest.writeInt(isPraise);
        dest.writeInt(isProcess);
        dest.writeInt(isRtf);
        dest.writeInt(isread);
        dest.writeString(letterMode);
        dest.writeString(logo);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeInt(sendTag);
        dest.writeInt(send_sign);
        dest.writeString(shareUrl);
        dest.writeInt(sourceType);
        dest.writeString(sourceUrl);
        dest.writeString(tag);
        dest.writeString(title);
        // toNames goes last, so its read is the final step of the constructor.
        dest.writeStringList(toNames);
    }

    /**
     * Parcelable needs this public static CREATOR; newArray only sizes an array of nulls for the
     * framework to fill.
     */
    public static final Creator<AttNotice> CREATOR = new Creator<AttNotice>() {
        @Override
        public AttNotice createFromParcel(Parcel in) {
            return new AttNotice(in);
        }

        @Override
        public AttNotice[] newArray(int size) {
            return new AttNotice[size];
        }
    };
}
