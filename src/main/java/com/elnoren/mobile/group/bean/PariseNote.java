/*
 * Holds a note's social data on top of what Note already carries: praise state and counts, reply,
 * share and read counts, creator details, the last reply, open state and images. It moves between
 * Android components as a Parcelable. writeToParcel lays the fields declared here into a Parcel in
 * one fixed sequence, and the Parcel constructor reads them back in exactly that sequence. CREATOR
 * is the hook the framework calls to rebuild an instance from a Parcel. The accessors only read
 * and write fields, with no checks or conversions.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.resource.flower.FriendFlowerData;

import java.util.List;

/**
 * 笔记上的表扬点赞实体类
 */
public class PariseNote extends Note implements Parcelable{

    /**
     * Stored and parcelled as a plain int, so any value survives a round trip unchanged; nothing
     * here limits it to particular values.
     */
    private int isPraise;
    private int praise_count;
    private int reply_count;
    private String creatorId;
    private String creatorPuid;
    private String creatorName;
    private String creatorPic;
    private String schoolname;
    private String photo;
    private String notebookName;
    private String updateText;
    private String updateTimeStr;
    private List<PraiseUser> praise_users;
    /**
     * Starts false and is parcelled as one byte, 1 for true and 0 for false; on reading, any
     * non-zero byte becomes true.
     */
    private boolean praiseing = false;
    private FriendFlowerData flowerData;
    private int readCount;//阅读人数
    private int readPersonCount;//设置阅读笔记人数
    private LastReply lastReply;
    private int shareCount;
    private String url;//笔记的网页地址
    private UserAuth userAuth;
    private int openedState; //0、未公开（只能作者浏览）1、全网公开（可外发网页）2、组织机构（自建）内可公开
    /**
     * Kept apart from imgData and parcelled on its own, so nothing here keeps the two in step. For
     * example, setImgs_size(3) with a two-element imgData round-trips as 3 and a list of 2.
     */
    private int imgs_size;
    private List<TopicImage> imgData;


    /**
     * Parcel looks up a public static field named CREATOR by reflection when unparcelling, so
     * renaming it or making it non-static stops PariseNote being read back from a Bundle or
     * Intent.
     */
    public static final Creator<PariseNote> CREATOR = new Creator<PariseNote>() {
        @Override
        public PariseNote createFromParcel(Parcel in) {
            return new PariseNote(in);
        }

        @Override
        public PariseNote[] newArray(int size) {
            // Returns an array of the requested length holding only nulls; the caller fills the
            // slots.
            return new PariseNote[size];
        }
    };

    /**
     * Reads fields strictly in the order writeToParcel wrote them, because a Parcel stores no
     * field names. Adding, removing or moving one read without the matching write shifts every
     * later value; swapping readCount and readPersonCount, for example, would silently exchange
     * them. Note's own fields are set by its no-arg constructor, which Java calls implicitly
     * before this body.
     */
    public PariseNote(Parcel in) {
        isPraise = in.readInt();
        praise_count = in.readInt();
        reply_count = in.readInt();
        creatorId = in.readString();
        creatorPuid = in.readString();
        creatorName = in.readString();
        creatorPic = in.readString();
        schoolname = in.readString();
        photo = in.readString();
        notebookName = in.readString();
        updateText = in.readString();
        updateTimeStr = in.readString();
        // A list written as null comes back as null rather than empty, because writeTypedList
        // stores a length of -1 for null and createTypedArrayList returns null for it.
        praise_users = in.createTypedArrayList(PraiseUser.CREATOR);
        praiseing = in.readByte() != 0;
        // Each nested Parcelable is read with its own class's loader so the class name stored in
        // the parcel can be resolved; a null written by writeParcelable reads back as null.
        flowerData = in.readParcelable(FriendFlowerData.class.getClassLoader());
        readCount = in.readInt();
        readPersonCount = in.readInt();
        lastReply = in.readParcelable(LastReply.class.getClassLoader());
        shareCount = in.readInt();
        url = in.readString();
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        openedState = in.readInt();
        imgs_size = in.readInt();
        imgData = in.createTypedArrayList(TopicImage.CREATOR);
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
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

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getCreatorPic() {
        return creatorPic;
    }

    public void setCreatorPic(String creatorPic) {
        this.creatorPic = creatorPic;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    public String getUpdateText() {
        return updateText;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public String getUpdateTimeStr() {
        return updateTimeStr;
    }

    public void setUpdateTimeStr(String updateTimeStr) {
        this.updateTimeStr = updateTimeStr;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }

    public boolean isPraiseing() {
        return praiseing;
    }

    public void setPraiseing(boolean praiseing) {
        this.praiseing = praiseing;
    }

    public FriendFlowerData getFlowerData() {
        return flowerData;
    }

    public void setFlowerData(FriendFlowerData flowerData) {
        this.flowerData = flowerData;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public int getImgs_size() {
        return imgs_size;
    }

    public void setImgs_size(int imgs_size) {
        this.imgs_size = imgs_size;
    }

    public List<TopicImage> getImgData() {
        return imgData;
    }

    public void setImgData(List<TopicImage> imgData) {
        this.imgData = imgData;
    }

    /**
     * Returning 0 declares that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the exact sequence the Parcel constructor reads, so a new field must go at the
        // same position in both methods. The flags value is passed unchanged to the nested
        // writeParcelable calls.
        dest.writeInt(isPraise);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeString(creatorId);
        dest.writeString(creatorPuid);
        dest.writeString(creatorName);
        dest.writeString(creatorPic);
        dest.writeString(schoolname);
        dest.writeString(photo);
        dest.writeString(notebookName);
        dest.writeString(updateText);
        dest.writeString(updateTimeStr);
        dest.writeTypedList(praise_users);
        // A boolean has its own write and read calls only in newer Parcel versions, so it goes
        // through a byte here and the reader turns it back with != 0.
        dest.writeByte((byte) (praiseing ? 1 : 0));
        dest.writeParcelable(flowerData, flags);
        dest.writeInt(readCount);
        dest.writeInt(readPersonCount);
        dest.writeParcelable(lastReply, flags);
        dest.writeInt(shareCount);
        dest.writeString(url);
        dest.writeParcelable(userAuth, flags);
        dest.writeInt(openedState);
        dest.writeInt(imgs_size);
        dest.writeTypedList(imgData);
    }
}
