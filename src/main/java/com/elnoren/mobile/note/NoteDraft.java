/*
 * Holds a note draft as a Parcelable so it can be passed between Android components: title, plain
 * and rich-text content, image and attachment lists, its notebook ids and timestamps. The only
 * constructor takes a Parcel, so every instance starts from parcelled data and is then adjusted
 * through setters. writeToParcel and that constructor share one field order, which acts as the
 * format. The two lists travel as typed lists through NoteImage.CREATOR and Attachment.CREATOR.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

public class NoteDraft implements Parcelable {

	private String cid;//主键
	private String noteCid;//笔记id,区分草稿
	private String title;//笔记标题
	private String content;//笔记内容
	private String content_imgs;//笔记内容中图片的path集合
	private ArrayList<NoteImage> imgs;//笔记图片集合
	private long createTime;//创建时间
	private long updateTime;//更新时间
	private String notebookId;//笔记本id
	private String notebookCid;//笔记本cid
	private String rtf_content;//富文本格式内容
	private int isRtf;//是否是rtf格式
	private String wordSegmentation;//分词
	private int deleted;//是否已删除
	private ArrayList<Attachment> attachment;//笔记中附件集合
	private String extension;//拓展字段 例如:相机拍摄
	private int category;//课程笔记1、一般笔记0
	private int isNewNote;  //是否是新建的笔记，0. 修改过的已经存在的笔记，1，新建的
	// 1.添加到我的资源，0.禁止添加
	private String coopResource;
	private int isCover;


	/**
	 * Reads fields in exactly the order writeToParcel writes them, and a mismatch shifts every
	 * later read. Because no other constructor is declared, Java supplies no no-argument one, so
	 * code that creates a draft needs a Parcel.
	 */
	public NoteDraft(Parcel in) {
		this.cid = in.readString();
		this.noteCid = in.readString();
		this.title = in.readString();
		this.content = in.readString();
		this.content_imgs = in.readString();
		// createTypedArrayList rebuilds each NoteImage through its CREATOR. A list written as null
		// comes back null, not empty.
		this.imgs = in.createTypedArrayList(NoteImage.CREATOR);
		this.createTime = in.readLong();
		this.updateTime = in.readLong();
		this.notebookId = in.readString();
		this.notebookCid = in.readString();
		this.rtf_content = in.readString();
		this.isRtf = in.readInt();
		this.wordSegmentation = in.readString();
		this.deleted = in.readInt();
		// Attachment lists follow the same rule, using Attachment.CREATOR.
		this.attachment = in.createTypedArrayList(Attachment.CREATOR);
		this.extension = in.readString();
		this.category = in.readInt();
		this.isNewNote = in.readInt();
		this.coopResource = in.readString();
		this.isCover = in.readInt();
	}

	/**
	 * Returns the stored list itself, not a copy, so changes by the caller alter this draft.
	 * setAttachment likewise keeps the caller's list.
	 */
	public ArrayList<Attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(ArrayList<Attachment> attachment) {
		this.attachment = attachment;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getNoteCid() {
		return noteCid;
	}

	public void setNoteCid(String noteCid) {
		this.noteCid = noteCid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_imgs() {
		return content_imgs;
	}

	public void setContent_imgs(String content_imgs) {
		this.content_imgs = content_imgs;
	}

	/**
	 * Like getAttachment, this hands out the live list, and the setter stores the given reference.
	 */
	public ArrayList<NoteImage> getImgs() {
		return imgs;
	}

	public void setImgs(ArrayList<NoteImage> imgs) {
		this.imgs = imgs;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getNotebookId() {
		return notebookId;
	}

	public void setNotebookId(String notebookId) {
		this.notebookId = notebookId;
	}

	public String getNotebookCid() {
		return notebookCid;
	}

	public void setNotebookCid(String notebookCid) {
		this.notebookCid = notebookCid;
	}

	public String getRtf_content() {
		return rtf_content;
	}

	public void setRtf_content(String rtf_content) {
		this.rtf_content = rtf_content;
	}

	public int getIsRtf() {
		return isRtf;
	}

	public void setIsRtf(int isRtf) {
		this.isRtf = isRtf;
	}

	public String getWordSegmentation() {
		return wordSegmentation;
	}

	public void setWordSegmentation(String wordSegmentation) {
		this.wordSegmentation = wordSegmentation;
	}

	public int getDeleted() {
		return deleted;
	}

	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getIsNewNote() {
		return isNewNote;
	}

	public void setIsNewNote(int isNewNote) {
		this.isNewNote = isNewNote;
	}


	public String getCoopResource() {
		return coopResource;
	}

	public void setCoopResource(String coopResource) {
		this.coopResource = coopResource;
	}

	public int getIsCover() {
		return isCover;
	}

	public void setIsCover(int isCover) {
		this.isCover = isCover;
	}

	/**
	 * 0 means the parcel contains no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here is the wire format read back by the Parcel constructor. Adding a field
	 * means adding its read at the same position there.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.cid);
		dest.writeString(this.noteCid);
		dest.writeString(this.title);
		dest.writeString(this.content);
		dest.writeString(this.content_imgs);
		// writeTypedList writes each NoteImage through its own writeToParcel. A null list is
		// recorded so the reader returns null.
		dest.writeTypedList(this.imgs);
		dest.writeLong(this.createTime);
		dest.writeLong(this.updateTime);
		dest.writeString(this.notebookId);
		dest.writeString(this.notebookCid);
		dest.writeString(this.rtf_content);
		dest.writeInt(this.isRtf);
		dest.writeString(this.wordSegmentation);
		dest.writeInt(this.deleted);
		dest.writeTypedList(this.attachment);
		dest.writeString(this.extension);
		dest.writeInt(this.category);
		dest.writeInt(this.isNewNote);
		dest.writeString(this.coopResource);
		dest.writeInt(this.isCover);
	}

	/**
	 * Android finds this public static CREATOR field to rebuild drafts and draft arrays from a
	 * Parcel.
	 */
	public static final Creator<NoteDraft> CREATOR = new Creator<NoteDraft>() {
		@Override
		public NoteDraft createFromParcel(Parcel in) {
			return new NoteDraft(in);
		}

		@Override
		public NoteDraft[] newArray(int size) {
			return new NoteDraft[size];
		}
	};
}
