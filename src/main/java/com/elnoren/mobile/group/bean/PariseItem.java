/*
 * Holds one praise record: who praised (id, name, puid, picture), when, a resource type, one field
 * per praised-object type, and a description. The whole record travels as a Parcelable, and the
 * nested objects go through writeParcelable, so each may be null. The praiser picture is stored
 * raw and served as a derived 120 variant. That variant is cached in praiserPic120, which is not
 * parcelled and is rebuilt on the first read after unparcelling.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NoteBook;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

public class PariseItem implements Parcelable {
	private String id;

	private long createTime;

	private String praiserId;

	private String praiserName;

	private String praiserPuid;

	private String praiserPic;

	/**
	 * A plain int; nothing in this class ties it to which of the object fields is set.
	 */
	private int resourceType;

	private Group circle;

	private PariseTopic topic;

	private PariseWeb web;

	private PariseTopicReply topicReply;

	private PariseNote note;
	
	private NoteBook notebook;

	private PariseNoteReply noteReply;

	private PariseNotice notice;

	private PariseNoticeReply noticeReply;

	private PariseSpecial special;

	private PariseSpecialReply specialReply;

	private String desc;

	/**
	 * Cache for getPraiserPic120. It is kept out of the parcel and cleared by setPraiserPic, so it
	 * never outlives the raw URL it was built from.
	 */
	private String praiserPic120;

	/**
	 * Builds the 120 URL from praiserPic whenever the cache is empty, then returns the cached
	 * value. For example, after setPraiserPic(url) the cache is null, so the next call stores
	 * ImageLoader2.toPic120Url(url), and later calls return that stored string without calling the
	 * converter.
	 */
	public String getPraiserPic120() {
		if(StringUtils3.isEmpty(praiserPic120)){
			praiserPic120 = ImageLoader2.toPic120Url(praiserPic);
		}
		return praiserPic120;
	}

	public PariseItem() {
	}

	/**
	 * Reads in the same order writeToParcel writes. praiserPuid comes before praiserName, unlike
	 * the field declarations, and both sides must keep that order. Each nested object is read with
	 * its own class's loader so that its type can be resolved.
	 */
	public PariseItem(Parcel in) {
		id = in.readString();
		createTime = in.readLong();
		praiserId = in.readString();
		praiserPuid = in.readString();
		praiserName = in.readString();
		praiserPic = in.readString();
		resourceType = in.readInt();
		circle = in.readParcelable(Group.class.getClassLoader());
		topic = in.readParcelable(PariseTopic.class.getClassLoader());
		web = in.readParcelable(PariseWeb.class.getClassLoader());
		topicReply = in.readParcelable(PariseTopicReply.class.getClassLoader());
		note = in.readParcelable(PariseNote.class.getClassLoader());
		notebook = in.readParcelable(NoteBook.class.getClassLoader());
		noteReply = in.readParcelable(PariseNoteReply.class.getClassLoader());
		notice = in.readParcelable(PariseNotice.class.getClassLoader());
		noticeReply = in.readParcelable(PariseNoticeReply.class.getClassLoader());
		special = in.readParcelable(PariseSpecial.class.getClassLoader());
		specialReply = in.readParcelable(PariseSpecialReply.class.getClassLoader());
		desc = in.readString();
		
	}

	/**
	 * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
	 * of nulls.
	 */
	public static final Parcelable.Creator<PariseItem> CREATOR = new Parcelable.Creator<PariseItem>() {
		public PariseItem createFromParcel(Parcel in) {
			return new PariseItem(in);
		}

		public PariseItem[] newArray(int size) {
			return new PariseItem[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * praiserPic120 is not written, so after a round trip the first getPraiserPic call recomputes
	 * it from praiserPic.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeLong(createTime);
		out.writeString(praiserId);
		out.writeString(praiserPuid);
		out.writeString(praiserName);
		out.writeString(praiserPic);
		out.writeInt(resourceType);
		out.writeParcelable(circle, flags);
		out.writeParcelable(topic, flags);
		out.writeParcelable(web, flags);
		out.writeParcelable(topicReply, flags);
		out.writeParcelable(note, flags);
		out.writeParcelable(notebook, flags);
		out.writeParcelable(noteReply, flags);
		out.writeParcelable(notice, flags);
		out.writeParcelable(noticeReply, flags);
		out.writeParcelable(special, flags);
		out.writeParcelable(specialReply, flags);
		out.writeString(desc);
		
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the createTime
	 */
	public long getCreateTime() {
		return createTime;
	}

	/**
	 * @param createTime
	 *            the createTime to set
	 */
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getPraiserId() {
		return praiserId;
	}

	public void setPraiserId(String praiserId) {
		this.praiserId = praiserId;
	}

	public String getPraiserName() {
		return praiserName;
	}

	public void setPraiserName(String praiserName) {
		this.praiserName = praiserName;
	}

	/**
	 * Returns the derived 120 URL, not the stored praiserPic. getPraiserPicRaw returns the value
	 * exactly as passed to setPraiserPic.
	 */
	public String getPraiserPic() {
		return getPraiserPic120();
	}

	/**
	 * 只在属性编辑用，其余用get get方法有对图片处理
	 * @return
	 */
	public String getPraiserPicRaw() {
		return praiserPic;
	}

	/**
	 * Clearing the cache makes the next getPraiserPic120 call rebuild from the new URL; without
	 * it, the old picture's derived URL would keep being returned.
	 */
	public void setPraiserPic(String praiserPic) {
		this.praiserPic = praiserPic;
		praiserPic120 = null;
	}

	/**
	 * @return the topic
	 */
	public PariseTopic getTopic() {
		return topic;
	}

	/**
	 * @param topic
	 *            the topic to set
	 */
	public void setTopic(PariseTopic topic) {
		this.topic = topic;
	}

	/**
	 * @return the circle
	 */
	public Group getCircle() {
		return circle;
	}

	/**
	 * @param circle
	 *            the circle to set
	 */
	public void setCircle(Group circle) {
		this.circle = circle;
	}

	/**
	 * @return the topicReply
	 */
	public PariseTopicReply getTopicReply() {
		return topicReply;
	}

	/**
	 * @param topicReply
	 *            the topicReply to set
	 */
	public void setTopicReply(PariseTopicReply topicReply) {
		this.topicReply = topicReply;
	}

	public PariseNote getNote() {
		return note;
	}

	public void setNote(PariseNote note) {
		this.note = note;
	}

	public PariseNoteReply getNoteReply() {
		return noteReply;
	}

	public void setNoteReply(PariseNoteReply noteReply) {
		this.noteReply = noteReply;
	}

	public PariseNotice getNotice() {
		return notice;
	}

	public void setNotice(PariseNotice notice) {
		this.notice = notice;
	}

	public PariseNoticeReply getNoticeReply() {
		return noticeReply;
	}

	public void setNoticeReply(PariseNoticeReply noticeReply) {
		this.noticeReply = noticeReply;
	}

	public PariseWeb getWeb() {
		return web;
	}

	public void setWeb(PariseWeb web) {
		this.web = web;
	}

	public void setTopicReply(TopicReply reply) {
		topicReply = topicReply;
	}

	public int getResourceType() {
		return resourceType;
	}

	public void setResourceType(int resourceType) {
		this.resourceType = resourceType;
	}

	public PariseSpecial getSpecial() {
		return special;
	}

	public void setSpecial(PariseSpecial special) {
		this.special = special;
	}

	public PariseSpecialReply getSpecialReply() {
		return specialReply;
	}

	public void setSpecialReply(PariseSpecialReply specialReply) {
		this.specialReply = specialReply;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPraiserPuid() {
		return praiserPuid;
	}

	public void setPraiserPuid(String praiserPuid) {
		this.praiserPuid = praiserPuid;
	}

	public NoteBook getNotebook() {
		return notebook;
	}

	public void setNotebook(NoteBook notebook) {
		this.notebook = notebook;
	}
	
}
