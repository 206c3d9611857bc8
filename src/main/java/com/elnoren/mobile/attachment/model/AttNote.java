/*
 * Holds a shared note as a Parcelable: creator details, owning notebook, creation time, id, title,
 * plain text, image URLs, share link, a rich-text flag and a JSON extension string. The setters
 * fill it. writeToParcel and the Parcel constructor exchange sixteen values in one fixed order,
 * including a string list for the images. isCooperateNote is the only method that interprets data:
 * it parses the extension string on each call and reports whether that JSON carries a positive
 * cooperateVersion.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttNote implements Parcelable {
    private String creatorId;                // 笔记创建人id
    private String createrPuid;              // 笔记创建人id (puid)
    private String creatorName;              // 笔记创建人名称
    private String creatorAvatar;            // 笔记创建人头像
    private String creatorOrganization;      // 笔记创建人单位或职位
    private String noteBookCid;              // 笔记本id
    private String noteBookName;             // 笔记本名称
    private String noteBookOpenState;        // 笔记本可见情况
    private long createTime;                 // 笔记创建时间
    private String cid;                      // 笔记id
    private String title;                    // 笔记标题
    private String contentTxt;               // 笔记纯文本内容
    /**
     * Travels with writeStringList and createStringArrayList, so the receiver gets a fresh
     * ArrayList, and a null list stays null.
     */
    private List<String> images;             // 笔记图片url
    private String shareUrl;                 // 笔记原文分享链接
    /**
     * Stored and parcelled as a plain int. No method in this class reads its value.
     */
    private int isRtf;
    /**
     * Expected to be a JSON object string when set. isCooperateNote parses it on every call, with
     * no caching.
     */
    private String extension;                // 扩展信息

    public AttNote() {
    }

    public int describeContents() {
        return 0;
    }

    public String getCid() {
        return this.cid;
    }

    public String getContentTxt() {
        return this.contentTxt;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public String getCreaterPuid() {
        return this.createrPuid;
    }

    public String getCreatorAvatar() {
        return this.creatorAvatar;
    }

    public String getCreatorId() {
        return this.creatorId;
    }

    public String getCreatorName() {
        return this.creatorName;
    }

    public String getCreatorOrganization() {
        return this.creatorOrganization;
    }

    public String getExtension() {
        return this.extension;
    }

    public List<String> getImages() {
        return this.images;
    }

    public int getIsRtf() {
        return this.isRtf;
    }

    public String getNoteBookCid() {
        return this.noteBookCid;
    }

    public String getNoteBookName() {
        return this.noteBookName;
    }

    public String getNoteBookOpenState() {
        return this.noteBookOpenState;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Returns true only when extension parses as a JSON object whose cooperateVersion is above 0.
     * For example, {"cooperateVersion":2} gives true. {"cooperateVersion":0} or a missing key
     * gives 0 and so false. A non-JSON string such as abc throws and gives false. Null or empty
     * text skips parsing and gives false.
     */
    public boolean isCooperateNote() {
        boolean isCooperateNote = false;
        // TextUtils.isEmpty treats both null and an empty string as empty, so neither one reaches
        // the JSON parser.
        if (!TextUtils.isEmpty(this.extension)) {
            try {
                JSONObject jsonObject = new JSONObject(this.extension);
                // optInt returns 0 when the key is absent or its value cannot be converted to a
                // number, and 0 falls into the false branch below.
                int cooperateVersion = jsonObject.optInt("cooperateVersion");
                if (cooperateVersion > 0) {
                    isCooperateNote = true;
                } else {
                    isCooperateNote = false;
                }
            } catch (JSONException e) {
                isCooperateNote = false;
            }
        }

        return isCooperateNote;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContentTxt(String contentTxt) {
        this.contentTxt = contentTxt;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setCreatorAvatar(String creatorAvatar) {
        this.creatorAvatar = creatorAvatar;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorOrganization(String creatorOrganization) {
        this.creatorOrganization = creatorOrganization;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public void setNoteBookCid(String noteBookCid) {
        this.noteBookCid = noteBookCid;
    }

    public void setNoteBookName(String noteBookName) {
        this.noteBookName = noteBookName;
    }

    public void setNoteBookOpenState(String noteBookOpenState) {
        this.noteBookOpenState = noteBookOpenState;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sixteen values in a fixed order: eight strings, the long time, three strings, the image
     * list, the share URL, the int flag and the extension. The Parcel constructor must consume
     * them in the same sequence.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.creatorId);
        dest.writeString(this.createrPuid);
        dest.writeString(this.creatorName);
        dest.writeString(this.creatorAvatar);
        dest.writeString(this.creatorOrganization);
        dest.writeString(this.noteBookCid);
        dest.writeString(this.noteBookName);
        dest.writeString(this.noteBookOpenState);
        dest.writeLong(this.createTime);
        dest.writeString(this.cid);
        dest.writeString(this.title);
        dest.writeString(this.contentTxt);
        dest.writeStringList(this.images);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.isRtf);
        dest.writeString(this.extension);
    }

    /**
     * Framework hook that rebuilds notes from a Parcel. newArray allocates an array of nulls.
     */
    public static final Creator<AttNote> CREATOR = new Creator<AttNote>() {
        public AttNote createFromParcel(Parcel source) {
            return new AttNote(source);
        }

        public AttNote[] newArray(int size) {
            return new AttNote[size];
        }
    };

    /**
     * Mirrors writeToParcel step by step. The images are read with createStringArrayList to match
     * writeStringList, and the extension string is read last.
     */
    public AttNote(Parcel in) {
        this.creatorId = in.readString();
        this.createrPuid = in.readString();
        this.creatorName = in.readString();
        this.creatorAvatar = in.readString();
        this.creatorOrganization = in.readString();
        this.noteBookCid = in.readString();
        this.noteBookName = in.readString();
        this.noteBookOpenState = in.readString();
        this.createTime = in.readLong();
        this.cid = in.readString();
        this.title = in.readString();
        this.contentTxt = in.readString();
        this.images = in.createStringArrayList();
        this.shareUrl = in.readString();
        this.isRtf = in.readInt();
        this.extension = in.readString();
    }
}
