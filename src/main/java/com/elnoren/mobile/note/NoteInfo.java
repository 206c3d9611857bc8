/*
 * Extends a note with the data shown around it: creator identity and avatar, notebook name, counts
 * for praise, replies, reads and shares, the last reply, flowers, auth and cooperate state. Static
 * helpers build a NoteInfo from a plain Note by copying its base fields, or shrink a note list
 * through each note's own convertToReduceNote. The creator avatar is resolved lazily:
 * getCreaterPic returns a cached 120-size URL derived from the raw picture, and setCreaterPic
 * clears that cache. All the extra fields travel through the parcel after the superclass's fields,
 * in one fixed order that the Parcel constructor mirrors.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.gartetor.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class NoteInfo extends Note {

    private String createrId;
    private String createrPuid;
    private String createrName;
    private String schoolname;
    private String createrPic;
    /**
     * Cache of the 120-size avatar URL derived from createrPic. It is not parcelled, so it is
     * rebuilt on the first read after unparcelling.
     */
    private String createrPic120;
    private String photo;
    private String notebookName;
    private String updateText;
    private String updateTimeStr;
    private int hideNotebook;
    // 是否已赞
    private int isPraise;
    private int praise_count;
    private int reply_count;
    private List<PraiseUser> praise_users;   //点赞用户。
    /**
     * Starts false and is carried in the parcel as one byte.
     */
    private boolean praiseing = false;
    private UserFlower flowerData;

    // 阅读量
    private int readCount;

    // 阅读人数
    private int readPersonCount;

    // 最后一条回复
    private LastReply lastReply;

    //分享次数
    private int shareCount;

    private String url;
    private boolean cooperate;  //标识笔记是共编笔记

    private UserAuth userAuth;
    private int openedState;

    private String noteDraftCid;

    private int imgs_size;

    public NoteInfo() {
    }

    /**
     * Copies the base Note fields into a new NoteInfo, including attachment and editor data, while
     * every NoteInfo-only field stays at its default of null, 0 or false. note must not be null,
     * because its getters are called at once.
     */
    public static NoteInfo convertFromNote(Note note) {
        NoteInfo toNote = new NoteInfo();
        toNote.setCid(note.getCid());
        toNote.setNotebookCid(note.getNotebookCid());
        toNote.setHejiCid(note.getHejiCid());
        toNote.setTitle(note.getTitle());
        toNote.setContent(note.getContent());
        toNote.setCreateTime(note.getCreateTime());
        toNote.setUpdateTime(note.getUpdateTime());
        toNote.setImgsStr(note.getImgsStr());
        toNote.setVersion(note.getVersion());
        toNote.setEditStatus(note.getEditStatus());
        toNote.setTop(note.getTop());
        toNote.setType(note.getType());
        toNote.setImgs(note.getImgs());
        toNote.setAttachment(note.getAttachment());
        toNote.setSort(note.getSort());
        toNote.setAttachments(note.getAttachments());
        toNote.setTag(note.getTag());
        toNote.setResourcesId(note.getResourcesId());
        toNote.setResourcesType(note.getResourcesType());
        toNote.setEditorId(note.getEditorId());
        toNote.setEditorData(note.getEditorData());
        toNote.setIsRtf(note.getIsRtf());
        toNote.setExtension(note.getExtension());
        toNote.setTransInfo(note.getTransInfo());
        toNote.setCategory(note.getCategory());
        toNote.setShareUrl(note.getShareUrl());
        return toNote;
    }

    /**
     * Does the same copy as convertFromNote, except that it carries attachment2 instead of
     * attachment and leaves the editor data unset.
     */
    public static NoteInfo convertFromNote2(Note note) {
        NoteInfo toNote = new NoteInfo();
        toNote.setCid(note.getCid());
        toNote.setNotebookCid(note.getNotebookCid());
        toNote.setHejiCid(note.getHejiCid());
        toNote.setTitle(note.getTitle());
        toNote.setContent(note.getContent());
        toNote.setCreateTime(note.getCreateTime());
        toNote.setUpdateTime(note.getUpdateTime());
        toNote.setImgsStr(note.getImgsStr());
        toNote.setVersion(note.getVersion());
        toNote.setEditStatus(note.getEditStatus());
        toNote.setTop(note.getTop());
        toNote.setType(note.getType());
        toNote.setImgs(note.getImgs());
        toNote.setAttachment2(note.getAttachment2());
        toNote.setSort(note.getSort());
        toNote.setAttachments(note.getAttachments());
        toNote.setTag(note.getTag());
        toNote.setResourcesType(note.getResourcesType());
        toNote.setResourcesId(note.getResourcesId());
        toNote.setEditorId(note.getEditorId());
        toNote.setIsRtf(note.getIsRtf());
        toNote.setExtension(note.getExtension());
        toNote.setTransInfo(note.getTransInfo());
        toNote.setCategory(note.getCategory());
        toNote.setShareUrl(note.getShareUrl());
        return toNote;
    }

    /**
     * Returns the very same list object when it is null or empty. Otherwise it builds a new list
     * of each note's reduced form, skipping null entries and notes whose reduction returns null.
     * For example, [a, null, b] where b reduces to null gives a one-element list holding a's
     * reduced note.
     */
    public static ArrayList<Note> convertFromNoteList(ArrayList<Note> noteArrayList) {
        if (noteArrayList == null || noteArrayList.isEmpty()) {
            return noteArrayList;
        }
        ArrayList<Note> reduceNoteList = new ArrayList<>();
        for (Note note : noteArrayList) {
            if (note == null)
                continue;
            Note newNote = note.convertToReduceNote();
            if (newNote == null) continue;
            reduceNoteList.add(newNote);
        }
        return reduceNoteList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns only this class's own flag, unlike isCooperate, which also asks the superclass.
     */
    public boolean getCooperate() {
        return cooperate;
    }

    public String getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    /**
     * Returns the 120-size URL, not the stored one; getCreaterPicRaw returns the raw value.
     */
    public String getCreaterPic() {
        return getCreaterPic120();
    }

    /**
     * Whenever the cache is empty, derives the 120-size URL from createrPic with ImageLoader2 and
     * stores it, so later calls skip the conversion. If the derived URL is itself empty, the
     * conversion runs again on every call.
     */
    public String getCreaterPic120() {
        if (TextUtils.isEmpty(createrPic120)) {
            createrPic120 = ImageLoader2.toPic120Url(createrPic);
        }
        return createrPic120;
    }

    public String getCreaterPicRaw() {
        return createrPic;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public UserFlower getFlowerData() {
        return flowerData;
    }

    public int getHideNotebook() {
        return hideNotebook;
    }

    public int getImgs_size() {
        return imgs_size;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public String getNoteDraftCid() {
        return noteDraftCid;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public int getOpenedState() {
        return openedState;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public List<PraiseUser> getPraise_users() {
        return praise_users;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public int getReply_count() {
        return reply_count;
    }

    public String getSchoolname() {
        return schoolname;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getUpdateText() {
        return updateText;
    }

    public String getUpdateTimeStr() {
        return updateTimeStr;
    }

    public String getUrl() {
        return url;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    /**
     * True if either this class's flag or the base note's own cooperate test is set. Setting
     * cooperate to false here cannot hide a true result from the superclass.
     */
    @Override
    public boolean isCooperate() {
        return cooperate || super.isCooperate();
    }

    public boolean isPraiseing() {
        return praiseing;
    }

    public void setCooperate(boolean cooperate) {
        this.cooperate = cooperate;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    /**
     * Clears the cached 120-size URL so the next getCreaterPic120 derives it from this new picture
     * instead of returning the old one.
     */
    public void setCreaterPic(String createrPic) {
        this.createrPic = createrPic;
        createrPic120 = null;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setFlowerData(UserFlower flowerData) {
        this.flowerData = flowerData;
    }

    public void setHideNotebook(int hideNotebook) {
        this.hideNotebook = hideNotebook;
    }

    public void setImgs_size(int imgs_size) {
        this.imgs_size = imgs_size;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
    }

    public void setNoteDraftCid(String noteDraftCid) {
        this.noteDraftCid = noteDraftCid;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setPraise_users(List<PraiseUser> praise_users) {
        this.praise_users = praise_users;
    }

    public void setPraiseing(boolean praiseing) {
        this.praiseing = praiseing;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setUpdateText(String updateText) {
        this.updateText = updateText;
    }

    public void setUpdateTimeStr(String updateTimeStr) {
        this.updateTimeStr = updateTimeStr;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    /**
     * Superclass fields are written first, then these fields in a fixed order that the Parcel
     * constructor reads back exactly. Adding or moving a field means changing both methods at the
     * same position, or every later read gets the wrong value. createrPic120 is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.isPraise);
        dest.writeInt(this.praise_count);
        dest.writeInt(this.reply_count);
        dest.writeString(this.createrId);
        dest.writeString(this.createrPuid);
        dest.writeString(this.createrName);
        dest.writeString(this.createrPic);
        dest.writeString(this.schoolname);
        dest.writeString(this.photo);
        dest.writeString(this.notebookName);
        dest.writeString(this.updateText);
        dest.writeString(this.updateTimeStr);
        dest.writeTypedList(this.praise_users);
        // Booleans go as one byte, 1 for true, and are read back as true when nonzero.
        dest.writeByte(this.praiseing ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.flowerData, flags);
        dest.writeInt(this.readCount);
        dest.writeInt(this.readPersonCount);
        dest.writeParcelable(this.lastReply, flags);
        dest.writeInt(this.shareCount);
        dest.writeString(this.url);
        dest.writeParcelable(this.userAuth, flags);
        dest.writeInt(this.openedState);
        dest.writeInt(this.imgs_size);
        dest.writeByte(this.cooperate ? (byte) 1 : (byte) 0);
        dest.writeString(this.noteDraftCid);
        dest.writeInt(this.hideNotebook);
    }

    /**
     * super(in) must run first so the base note takes its part of the parcel before these reads
     * start.
     */
    public NoteInfo(Parcel in) {
        super(in);
        this.isPraise = in.readInt();
        this.praise_count = in.readInt();
        this.reply_count = in.readInt();
        this.createrId = in.readString();
        this.createrPuid = in.readString();
        this.createrName = in.readString();
        this.createrPic = in.readString();
        this.schoolname = in.readString();
        this.photo = in.readString();
        this.notebookName = in.readString();
        this.updateText = in.readString();
        this.updateTimeStr = in.readString();
        // Gives null when a null list was written, not an empty list.
        this.praise_users = in.createTypedArrayList(PraiseUser.CREATOR);
        this.praiseing = in.readByte() != 0;
        // Resolves the parcelled flower object with UserFlowerData's class loader.
        this.flowerData = in.readParcelable(UserFlowerData.class.getClassLoader());
        this.readCount = in.readInt();
        this.readPersonCount = in.readInt();
        this.lastReply = in.readParcelable(LastReply.class.getClassLoader());
        this.shareCount = in.readInt();
        this.url = in.readString();
        this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        this.openedState = in.readInt();
        this.imgs_size = in.readInt();
        this.cooperate = in.readByte() != 0;
        this.noteDraftCid = in.readString();
        this.hideNotebook = in.readInt();
    }

    /**
     * Lets Android rebuild a NoteInfo through the Parcel constructor and allocate typed arrays of
     * it.
     */
    public static final Parcelable.Creator<NoteInfo> CREATOR = new Parcelable.Creator<NoteInfo>() {
        @Override
        public NoteInfo createFromParcel(Parcel source) {
            return new NoteInfo(source);
        }

        @Override
        public NoteInfo[] newArray(int size) {
            return new NoteInfo[size];
        }
    };
}
